package com.cybezo.review;

import com.cybezo.contacts.addcontact.listener.OnMemberSelectListener;
import com.cybezo.model.User;

import java.util.ArrayList;

/**
 * Keeps reviewInfo.reviewers in step with the live selection, so hasReviewChanged sees the edit
 * before saving.
 */
class EditReviewActivity$5 implements OnMemberSelectListener {

    final EditReviewActivity activity;

    EditReviewActivity$5(EditReviewActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onMemberSelected(ArrayList<User> selectedUsers) {
        activity.reviewInfo.reviewers = activity.toContactArray(selectedUsers);
        activity.refreshSaveState();
    }
}

package com.cybezo.review;

import com.cybezo.CybezoRedirector;
import com.cybezo.contacts.addcontact.listener.OnContactsClickedListener;
import com.cybezo.model.User;

/**
 * Opens the detail page of a reviewer who is tapped in the member list.
 */
class EditReviewActivity$3 implements OnContactsClickedListener {

    final EditReviewActivity activity;

    EditReviewActivity$3(EditReviewActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onContactClicked(User model) {
        CybezoRedirector.openUserDetail(activity, model);
    }
}

package com.cybezo.review;

import android.content.Context;
import android.view.View;

import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.zsyp.R;

/**
 * Save handler. The server is never asked to save a review with no reviewers.
 */
class EditReviewActivity$6 implements View.OnClickListener {

    final EditReviewActivity activity;

    EditReviewActivity$6(EditReviewActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onClick(View view) {
        if (activity.hasReviewers()) {
            activity.saveReviewSettings();
        } else {
            // No request is sent; the user is asked to add a reviewer first.
            MessageBoxFactory.showInfoToast((Context) activity, activity.getString(R.string.must_add_one_or_more_reviewer));
        }
    }
}

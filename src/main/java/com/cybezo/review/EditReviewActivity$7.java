package com.cybezo.review;

import android.view.View;

/**
 * Back button on the action bar; it follows the same confirm-before-discard path as the system
 * back key.
 */
class EditReviewActivity$7 implements View.OnClickListener {

    final EditReviewActivity activity;

    EditReviewActivity$7(EditReviewActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onClick(View view) {
        activity.onBackRequested();
    }
}

package com.cybezo.review;

import com.cybezo.dialog.MessageBoxFactory;

/**
 * Runs on the UI thread. It closes the loading dialog and then finishes the screen only if
 * completion succeeded.
 */
class EditReviewActivity$CompleteReview$1 implements Runnable {

    final EditReviewActivity$CompleteReview completeReview;
    final Object result;

    EditReviewActivity$CompleteReview$1(EditReviewActivity$CompleteReview completeReview_, Object result_) {
        completeReview = completeReview_;
        result = result_;
    }

    @Override
    public void run() {
        MessageBoxFactory.dismissProgressDialog();
        // The result is expected to be a non-null Boolean. Any other type would throw here.
        if ((Boolean) result) {
            completeReview.activity.finish();
        }
    }
}

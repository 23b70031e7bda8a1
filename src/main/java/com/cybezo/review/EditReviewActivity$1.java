package com.cybezo.review;

import com.cybezo.framework.popwindowcallback.PopDialogCallBack;

/**
 * Callback for the discard-changes dialog.
 */
class EditReviewActivity$1 implements PopDialogCallBack {

    final EditReviewActivity activity;

    EditReviewActivity$1(EditReviewActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onCancel() {
    }

    /**
     * Any result from the dialog discards the edits and closes the screen; cancelling keeps the
     * user on it.
     */
    @Override
    public void onResult(int clickId, String content) {
        activity.finish();
    }
}

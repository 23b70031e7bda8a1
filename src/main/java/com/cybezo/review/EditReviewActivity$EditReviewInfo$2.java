package com.cybezo.review;

import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.model.DataTypes;

/**
 * Runs on the UI thread once the save task returns.
 */
class EditReviewActivity$EditReviewInfo$2 implements Runnable {

    final EditReviewActivity$EditReviewInfo info;
    final Object result;

    EditReviewActivity$EditReviewInfo$2(EditReviewActivity$EditReviewInfo info_, Object result_) {
        info = info_;
        result = result_;
    }

    @Override
    public void run() {
        MessageBoxFactory.dismissProgressDialog();
        // Only a returned bundle counts as success: the views are rebound with it and the screen
        // closes. Otherwise the screen stays open and only the loading dialog closes.
        if (result != null && result instanceof DataTypes.ReviewInfoBundle) {
            info.activity.reviewInfo = (DataTypes.ReviewInfoBundle) result;
            info.activity.holder.bindReviewInfo(info.activity.reviewInfo);
            info.activity.finish();
        }
    }
}

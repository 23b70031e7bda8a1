package com.cybezo.review;

import android.os.Bundle;

import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.zsyp.R;

/**
 * Callback for the confirmation dialog that completes the review.
 */
class EditReviewActivity$2 extends SimplePopDialogCallBack {

    final EditReviewActivity activity;

    EditReviewActivity$2(EditReviewActivity activity_, Bundle originData) {
        super(originData);
        activity = activity_;
    }

    @Override
    public void onResult(int clickId, String content) {
        // Only clickId 1 starts completion. It shows a loading dialog that CompleteReview$1 later
        // dismisses.
        if (clickId == 1) {
            Bundle bundle = new Bundle();
            bundle.putLong("review_id", activity.reviewId);
            MessageBoxFactory.showLoading(activity, activity.getString(R.string.updating_review_setting));
            TaskBuilder.getInstance().startTask(new EditReviewActivity$CompleteReview(activity), bundle);
        }
    }
}

package com.cybezo.review;

import android.content.Context;
import android.os.Bundle;

import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;

/**
 * Background task that completes the review with the server. process runs off the UI thread.
 */
class EditReviewActivity$CompleteReview extends BaseProcessable {

    final EditReviewActivity activity;

    EditReviewActivity$CompleteReview(EditReviewActivity activity_) {
        activity = activity_;
    }

    @Override
    protected Object process(Bundle data) {
        return NetworkManager.initInstance((Context) activity).completeReview(data.getLong("review_id"), activity);
    }

    @Override
    protected void deliverResult(Object obj) {
        // Results that arrive after the screen has started finishing are dropped, so the UI is not
        // touched on a closing activity.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new EditReviewActivity$CompleteReview$1(this, obj));
        }
    }

}

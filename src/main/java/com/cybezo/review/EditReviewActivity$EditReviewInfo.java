package com.cybezo.review;

import android.content.Context;
import android.os.Bundle;

import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;

/**
 * Background task that saves the edit session (due date, added and removed reviewers) with the
 * server. The result is the updated review info, or null after an error.
 */
class EditReviewActivity$EditReviewInfo extends BaseProcessable {

    final EditReviewActivity activity;

    EditReviewActivity$EditReviewInfo(EditReviewActivity activity_) {
        activity = activity_;
    }

    @Override
    protected Object process(Bundle data) {
        // The bundle must carry the session under "edit_session" and the review id under
        // "review_id".
        EditReviewActivity$EditReviewSession session = (EditReviewActivity$EditReviewSession) data.getSerializable("edit_session");
        return NetworkManager.initInstance((Context) activity).editReview(data.getLong("review_id"), session.getNewName(),
                session.getAddedReviewerIds(), session.getRemovedReviewerIds(), session.getDueTimeText(),
                new EditReviewActivity$EditReviewInfo$1(this));
    }

    @Override
    protected void deliverResult(Object result) {
        // The UI update runs on the main thread and is skipped once the activity is finishing.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new EditReviewActivity$EditReviewInfo$2(this, result));
        }
    }
}

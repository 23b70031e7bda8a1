package com.cybezo.review;

import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkException;
import com.cybezo.task.CreateReviewCommentTask;

/**
 * Task for voice comments. Unlike the text task, it does not reset the watcher, because sendVoice
 * resets it right after queuing.
 */
class ReviewCommentList$5 extends CreateReviewCommentTask {
	final ReviewCommentList this$0;

	ReviewCommentList$5(ReviewCommentList this$0, BaseActivity arg0) {
		super(arg0);
		this.this$0 = this$0;
	}

    @Override
	protected void onFailure() {
		MessageBoxFactory.dismissProgressDialog();
	}

    @Override
	protected void onCommentCreated(DataTypes.CreateReviewResponse result) {
		this.this$0.refreshAfterSend();
		if (result.hasAccessException()) {
			this.this$0.showNoPermissionDialog(
					result.filtered_out_message_receivers,
					result.filtered_out_message_groups);
		}
	}

    @Override
	public boolean handleException(NetworkException e) {
		this.this$0.onRequestError(e);
		return true;
	}
}

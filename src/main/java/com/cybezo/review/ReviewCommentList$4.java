package com.cybezo.review;

import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkException;
import com.cybezo.task.CreateReviewCommentTask;

/**
 * Task for text comments. On success the list refreshes and the mention state is cleared.
 */
class ReviewCommentList$4 extends CreateReviewCommentTask {
	final ReviewCommentList this$0;

	ReviewCommentList$4(ReviewCommentList this$0, BaseActivity arg0) {
		super(arg0);
		this.this$0 = this$0;
	}

    @Override
	public boolean handleException(NetworkException e) {
		this.this$0.onRequestError(e);
		// Returns true after the error has been handled by onRequestError.
		return true;
	}

    @Override
	protected void onFailure() {
		MessageBoxFactory.dismissProgressDialog();
	}

    @Override
	protected void onCommentCreated(DataTypes.CreateReviewResponse result) {
		this.this$0.refreshAfterSend();
		if (this.this$0.atTextWatcher != null) {
			this.this$0.atTextWatcher.reset();
		}
		// Recipients that were filtered out for lack of access are shown to the user.
		if (result.hasAccessException()) {
			this.this$0.showNoPermissionDialog(
					result.filtered_out_message_receivers,
					result.filtered_out_message_groups);
		}
	}
}

package com.cybezo.review;

import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Review;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.task.DeleteReviewCommentTask;
import com.cybezo.zsyp.R;

/**
 * Delete task. If the comment no longer exists on the server, it is still removed locally and the
 * error is reported with a clearer message.
 */
class ReviewCommentList$2 extends DeleteReviewCommentTask {
	final ReviewCommentList this$0;

	final int val$position;

	final Review val$review;

	ReviewCommentList$2(ReviewCommentList this$0, BaseActivity arg0, int position,
			Review review) {
		super(arg0);
		this.this$0 = this$0;
		this.val$position = position;
		this.val$review = review;
	}

    @Override
	public boolean handleException(NetworkException e) {
		if (NetworkException.NetExcep.bad_resource_id.equals(e
				.getExceptionType())) {
			e.setMessage(this.this$0
					.getString(R.string.review_comment_not_exist));
			// The server says the comment is gone, so the list is kept in sync by removing it
			// anyway.
			this.this$0.animateRemoveReview(val$position, val$review);
		}
		this.this$0.onRequestError(e);
		return false;
	}

    @Override
	protected void deliverResult(Object result) {
		// The result is assumed to be a Boolean; any other type throws ClassCastException.
		if (((Boolean) result)
                .booleanValue()) {
			this.this$0.animateRemoveReview(val$position, val$review);
		}
	}
}

package com.cybezo.review;

import android.os.Bundle;

import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.model.Review;

/**
 * Confirm-dialog callback for deleting a comment. Only which == 1 sends the request.
 */
class ReviewCommentList$1 extends SimplePopDialogCallBack {
	final ReviewCommentList this$0;

	final int val$position;

	final Review val$review;

	ReviewCommentList$1(ReviewCommentList this$0, Bundle args, int position, Review review) {
		super(args);
		this.this$0 = this$0;
		this.val$position = position;
		this.val$review = review;
	}

	@Override
	public void onResult(int which, String tag) {
		if (which == 1) {
			this.this$0.sendDeleteRequest(this.args, val$position, val$review);
		}
	}
}

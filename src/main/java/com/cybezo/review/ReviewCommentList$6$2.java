package com.cybezo.review;

import android.content.DialogInterface;

/**
 * Clears the reference on dismiss, so a later error does not dismiss a stale box.
 */
class ReviewCommentList$6$2 implements DialogInterface.OnDismissListener {
	final ReviewCommentList$6 this$1;

	ReviewCommentList$6$2(ReviewCommentList$6 this$1) {
		this.this$1 = this$1;
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		this.this$1.this$0.messageBox = null;
	}
}

package com.cybezo.review;

import android.view.View;

/**
 * OK button on the error box; dismisses the box if it is still shown.
 */
class ReviewCommentList$6$1 implements View.OnClickListener {
	final ReviewCommentList$6 this$1;

	ReviewCommentList$6$1(ReviewCommentList$6 this$1) {
		this.this$1 = this$1;
	}

	@Override
	public void onClick(View arg0) {
		if (this.this$1.this$0.messageBox != null) {
			this.this$1.this$0.messageBox.dismiss();
		}
	}
}

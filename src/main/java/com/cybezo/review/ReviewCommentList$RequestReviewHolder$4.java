package com.cybezo.review;

import android.content.Context;
import android.view.View;

import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.zsyp.R;

/**
 * Click handler for locked file rows; it explains why preview is blocked.
 */
class ReviewCommentList$RequestReviewHolder$4 implements View.OnClickListener {
	final ReviewCommentList$RequestReviewHolder this$1;

	ReviewCommentList$RequestReviewHolder$4(ReviewCommentList$RequestReviewHolder this$1) {
		this.this$1 = this$1;
	}

	@Override
	public void onClick(View arg0) {
		// Expired is checked first, so it wins over complete.
		if (this.this$1.owner.isReviewExpired()) {
			MessageBoxFactory.showInfoToast(
					(Context) this.this$1.owner.baseActivity,
					this.this$1.owner.baseActivity
							.getString(R.string.review_ended_cant_preview));
		} else if (this.this$1.owner.isReviewComplete()) {
			MessageBoxFactory.showInfoToast(
					(Context) this.this$1.owner.baseActivity,
					this.this$1.owner.baseActivity
							.getString(R.string.review_be_over_cant_preview));
		}
	}
}

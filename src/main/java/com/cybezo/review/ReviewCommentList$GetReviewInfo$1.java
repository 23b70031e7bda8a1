package com.cybezo.review;

import android.view.View;

/**
 * UI-thread step after review info loads. Nothing happens if the fetch returned null.
 */
class ReviewCommentList$GetReviewInfo$1 implements Runnable {
	final ReviewCommentList$GetReviewInfo this$1;

	ReviewCommentList$GetReviewInfo$1(ReviewCommentList$GetReviewInfo this$1) {
		this.this$1 = this$1;
	}

	@Override
	public void run() {
		if (this.this$1.owner.reviewInfo != null) {
			// Input bar state must be updated before the header is shown.
			this.this$1.owner.onViewsBound();
			this.this$1.owner.requestReviewHolder
					.bindReviewInfo(this.this$1.owner.reviewInfo);
			this.this$1.owner.headerView.setVisibility(View.VISIBLE);
			this.this$1.owner.refreshReviewState();
		}
	}
}

package com.cybezo.review;

import android.view.View;

/**
 * The collapse button rebinds the reviewers, which resets the contact view to collapsed, then
 * hides itself.
 */
class ReviewCommentList$RequestReviewHolder$1 implements View.OnClickListener {
	final ReviewCommentList$RequestReviewHolder this$1;

	final ReviewCommentList val$this$0;

	ReviewCommentList$RequestReviewHolder$1(ReviewCommentList$RequestReviewHolder reviewCommentList$RequestReviewHolder, ReviewCommentList list) {
		this.this$1 = reviewCommentList$RequestReviewHolder;
		this.val$this$0 = list;
	}

	@Override
	public void onClick(View arg0) {
		if ((this.this$1.owner.reviewInfo != null)
				&& (this.this$1.owner.reviewInfo.reviewers != null)) {
			this.this$1
					.bindReviewers(this.this$1.owner.reviewInfo.reviewers);
		}
		this.this$1.collapseView.setVisibility(View.GONE);
	}
}

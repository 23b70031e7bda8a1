package com.cybezo.review;

import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.model.DataTypes;

/**
 * Opens the full file list. It is only bound when there are more than two files.
 */
class ReviewCommentList$RequestReviewHolder$5 implements View.OnClickListener {
	final ReviewCommentList$RequestReviewHolder this$1;

	final DataTypes.BaseItems val$items;

	ReviewCommentList$RequestReviewHolder$5(ReviewCommentList$RequestReviewHolder this$1, DataTypes.BaseItems items) {
		this.this$1 = this$1;
		this.val$items = items;
	}

	@Override
	public void onClick(View arg0) {
		if (this.this$1.owner.reviewInfo != null) {
			CybezoRedirector.startReviewDetailFileList(
					this.this$1.owner.baseActivity,
					this.this$1.owner.reviewInfo, this.this$1.owner
							.getReviewId(), this.val$items);
		}
	}
}

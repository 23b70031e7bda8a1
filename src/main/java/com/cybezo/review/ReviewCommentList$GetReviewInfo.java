package com.cybezo.review;

import android.content.Context;
import android.os.Bundle;

import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;

/**
 * Background fetch of review info. The result is written straight into the owner's reviewInfo.
 */
class ReviewCommentList$GetReviewInfo extends BaseProcessable {
	final ReviewCommentList owner;

	ReviewCommentList$GetReviewInfo(ReviewCommentList owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected Object process(Bundle bundle) {
		// Runs off the UI thread; the UI reads reviewInfo only in the posted runnable.
		owner.reviewInfo = NetworkManager.initInstance((Context) this.owner.baseActivity)
				.getReviewInfo(bundle.getLong("review_id")
				, bundle.getLong("review_info_id"), this.owner.baseActivity);

		return owner.reviewInfo != null;
	}

	@Override
	protected void deliverResult(Object result) {
		// Skips the UI update once the activity is finishing.
		if (!owner.baseActivity.isFinishing()) {
			owner.runOnUiThread2(new ReviewCommentList$GetReviewInfo$1(this));
		}
	}
}

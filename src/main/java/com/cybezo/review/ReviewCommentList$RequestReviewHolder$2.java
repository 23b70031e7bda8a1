package com.cybezo.review;

import android.app.Activity;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.model.DataTypes;
import com.cybezo.model.User;

/**
 * Opens the inviter's profile.
 */
class ReviewCommentList$RequestReviewHolder$2 implements View.OnClickListener {
	final ReviewCommentList$RequestReviewHolder this$1;

	final DataTypes.ReviewInfoBundle val$bundle;

	ReviewCommentList$RequestReviewHolder$2(ReviewCommentList$RequestReviewHolder this$1, DataTypes.ReviewInfoBundle bundle) {
		this.this$1 = this$1;
		this.val$bundle = bundle;
	}

	@Override
	public void onClick(View v) {
		// The inviter is forced to active before the detail screen opens.
		this.val$bundle.inviter.setIs_active(true);
		CybezoRedirector.openUserDetail((Activity) this.this$1.owner.baseActivity,
				(User) val$bundle.inviter);
	}
}

package com.cybezo.review;

import android.os.Bundle;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.comments.AtTextWatcher;
import com.cybezo.framework.BaseActivity;

/**
 * Mention watcher whose contact picker is scoped to this review's members.
 */
class ReviewCommentList$3 extends AtTextWatcher {
	final ReviewCommentList this$0;

	ReviewCommentList$3(ReviewCommentList this$0, BaseActivity arg0, TextView arg1) {
		super(arg0, arg1);
		this.this$0 = this$0;
	}

	@Override
	public void launchContactPicker(Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putLong("review_id", this.this$0
				.getReviewId());
		// Only active members are offered for mention.
		bundle.putBoolean("exclude_inactive", true);
		CybezoRedirector.startReviewDetailAtMember(this.this$0.getActivity(),
				bundle);
	}
}

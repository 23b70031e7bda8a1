package com.cybezo.review;

import com.cybezo.model.DataTypes;

/**
 * Notified with the review info and its derived flags each time refreshReviewState runs.
 */
public  interface ReviewCommentList$OnReviewInfoUpdateListener {

	 void onReviewInfoUpdated(DataTypes.ReviewInfoBundle reviewInfo, boolean isCurrentUserInviter, boolean isReviewComplete, boolean isReviewExpired);
}

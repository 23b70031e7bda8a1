package com.cybezo.review;

import android.view.View;

/**
 * Tapping the end-review row asks for confirmation before completing the review.
 */
class EditReviewActivity$EditReviewHolder$2 implements View.OnClickListener {

    final EditReviewActivity$EditReviewHolder holder;

    EditReviewActivity$EditReviewHolder$2(EditReviewActivity$EditReviewHolder holder_) {
        holder = holder_;
    }

    @Override
    public void onClick(View view) {
        holder.activity.confirmCompleteReview();
    }
}

package com.cybezo.review;

import android.view.View;

import com.cybezo.model.Review;

/**
 * Tapping a comment's author opens that user's detail page.
 */
class ReviewCommentAdapter$2 implements View.OnClickListener {

    final ReviewCommentAdapter adapter;
    final Review review;

    ReviewCommentAdapter$2(ReviewCommentAdapter adapter_, Review review_) {
        adapter = adapter_;
        review = review_;
    }

    @Override
    public void onClick(View view) {
        // The user is marked active before being passed to the detail page.
        review.user.setIs_active(true);
        adapter.onContactSelected(review.user);
    }
}

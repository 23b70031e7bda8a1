package com.cybezo.review;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.cybezo.fileload.VoiceFileLoadManager;
import com.cybezo.media.PlayVoiceListener;
import com.cybezo.model.Review;

/**
 * Plays a review comment's voice attachment. Playback starts by loading the voice file through the
 * shared manager.
 */
class ReviewCommentAdapter$1 extends PlayVoiceListener {

    final ReviewCommentAdapter adapter;
    final Review voiceReview;

    ReviewCommentAdapter$1(ReviewCommentAdapter adapter_, Context context, ImageView voiceView, Review review,
            Handler handler, Review voiceReview_) {
        super(context, voiceView, review, handler);
        adapter = adapter_;
        voiceReview = voiceReview_;
    }

    @Override
    protected void startPlayback() {
        // The review kept separately is the one whose voice file is loaded; the download listener
        // receives the file.
        VoiceFileLoadManager.getInstance(adapter.activity).loadReviewCommentVoice(voiceReview, getDownloadListener());
    }
}

/*
 * Adapter that renders review comments in the shared comment list. Each row gets a holder bound to
 * its Review, a voice-play listener and an author-click listener. The owner, reply and delete
 * flags choose the row type through CommentUtil.getReviewState, and setFlags updates them and
 * refreshes the list.
 */
package com.cybezo.review;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybezo.CybezoRedirector;
import com.cybezo.comments.CommentListAdapter;
import com.cybezo.comments.CommentUtil;
import com.cybezo.fileload.VoiceFileLoadManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.media.PlayVoiceListener;
import com.cybezo.model.Contact;
import com.cybezo.model.Review;
import com.cybezo.review.holder.ReviewInfoHolder;

public class ReviewCommentAdapter extends CommentListAdapter {
    protected boolean isOwner;
    protected long fileId;
    protected boolean canReply, canDelete;

    /**
     * isOwner, canReply and canDelete feed getItemViewType, so they decide which row layout each
     * comment uses.
     */
    public ReviewCommentAdapter(BaseActivity activity, long fileId, boolean isOwner, boolean canReply, boolean canDelete, Handler handler) {
        super(activity, handler);
        this.isOwner = isOwner;
        this.fileId = fileId;
        this.canReply = canReply;
        this.canDelete = canDelete;
    }

    /**
     * The row view comes from getOrCreateView, and its tag is expected to be a ReviewInfoHolder.
     * New listeners are attached on every bind, so a recycled view always acts on its current
     * review.
     */
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        Review review = items.get(position);
        View view = getOrCreateView(convertView);
        ReviewInfoHolder holder = (ReviewInfoHolder) view.getTag();
        holder.bind(activity, review, new CommentVoicePlayListener(this, activity, holder.voiceImg, review, handler, review),
                new AuthorClickListener(this, review));
        return view;
    }

    @Override
    protected void onContactSelected(Contact contact) {
        CybezoRedirector.openUserDetail(activity, contact);
    }


    /**
     * notifyDataSetChanged is called so that rows rebuild with view types recomputed from the new
     * flags.
     */
    public void setFlags(boolean isOwner, boolean canReply, boolean canDelete) {
        this.isOwner = isOwner;
        this.canReply = canReply;
        this.canDelete = canDelete;
        notifyDataSetChanged();
    }

    /**
     * When items is null the type is 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (items != null) {
            Review review = items.get(position);
            return CommentUtil.getReviewState(activity, review, isOwner, canDelete, canReply);
        }
        return 0;
    }

    static class CommentVoicePlayListener extends PlayVoiceListener {

        final ReviewCommentAdapter adapter;
        final Review voiceReview;

        CommentVoicePlayListener(ReviewCommentAdapter adapter, Context context, ImageView voiceView, Review review,
                Handler handler, Review voiceReview) {
            super(context, voiceView, review, handler);
            this.adapter = adapter;
            this.voiceReview = voiceReview;
        }

        /**
         * Loads the voice file for the stored review through VoiceFileLoadManager and reports
         * progress to the listener's download listener.
         */
        @Override
        protected void startPlayback() {
            VoiceFileLoadManager.getInstance(adapter.activity).loadReviewCommentVoice(voiceReview, getDownloadListener());
        }
    }

    static class AuthorClickListener implements View.OnClickListener {

        final ReviewCommentAdapter adapter;
        final Review review;

        AuthorClickListener(ReviewCommentAdapter adapter, Review review) {
            this.adapter = adapter;
            this.review = review;
        }

        @Override
        public void onClick(View view) {
            // The author is marked active before the detail screen opens.
            review.user.setIs_active(true);
            adapter.onContactSelected(review.user);
        }
    }
}

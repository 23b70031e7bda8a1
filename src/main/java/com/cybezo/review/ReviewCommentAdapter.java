package com.cybezo.review;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.CybezoRedirector;
import com.cybezo.comments.CommentListAdapter;
import com.cybezo.comments.CommentUtil;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Contact;
import com.cybezo.model.Review;
import com.cybezo.model.User;
import com.cybezo.review.holder.ReviewInfoHolder;

/**
 * Comment list adapter for reviews. Each row's layout depends on the owner, reply and delete
 * flags.
 */
public class ReviewCommentAdapter extends CommentListAdapter {
    protected boolean isOwner;
    protected long fileId;
    protected boolean canReply, canDelete;

    public ReviewCommentAdapter(BaseActivity activity, long fileId, boolean isOwner, boolean canReply, boolean canDelete, Handler handler) {
        super(activity, handler);
        this.isOwner = isOwner;
        this.fileId = fileId;
        this.canReply = canReply;
        this.canDelete = canDelete;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // The holder is taken from the view tag, so getOrCreateView must always attach a
        // ReviewInfoHolder.
        Review review = items.get(position);
        View view = getOrCreateView(convertView);
        ReviewInfoHolder holder = (ReviewInfoHolder) view.getTag();
        holder.bind(activity, review, new ReviewCommentAdapter$1(this, activity, holder.voiceImg, review, handler, review),
                new ReviewCommentAdapter$2(this, review));
        return view;
    }

    @Override
    protected void onContactSelected(Contact contact) {
        CybezoRedirector.openUserDetail((Activity) activity, (User) contact);
    }


    /**
     * The flags decide the row view types, so every row is redrawn after they change.
     */
    public void setFlags(boolean isOwner, boolean canReply, boolean canDelete) {
        this.isOwner = isOwner;
        this.canReply = canReply;
        this.canDelete = canDelete;
        notifyDataSetChanged();
    }

    /**
     * With no comments loaded, every row reports view type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (items != null) {
            Review review = items.get(position);
            return CommentUtil.getReviewState(activity, review, isOwner, canDelete, canReply);
        }
        return 0;
    }
}

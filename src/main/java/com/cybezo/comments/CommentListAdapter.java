/*
 * Adapts a list of Review objects into comment rows. Each row is backed by a ReviewInfoHolder
 * stored as the view's tag, so recycled views keep their holder. getItemView binds the holder with
 * a voice listener that loads the review's audio through VoiceFileLoadManager. It also binds a
 * click handler that marks the review's user active and passes that user to the subclass's
 * onContactSelected.
 */
package com.cybezo.comments;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.fileload.VoiceFileLoadManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.EmptyableAdapter;
import com.cybezo.media.PlayVoiceListener;
import com.cybezo.model.Contact;
import com.cybezo.model.Review;
import com.cybezo.review.holder.ReviewInfoHolder;
import com.cybezo.zsyp.R;

public abstract class CommentListAdapter extends EmptyableAdapter<Review> {
    public BaseActivity activity;
    protected Handler handler;

    public CommentListAdapter(BaseActivity activity, Handler handler) {
        super(activity);
        this.activity = activity;
        this.handler = handler;
    }

    protected abstract void onContactSelected(Contact user);

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        final Review review = items.get(position);
        convertView = getOrCreateView(convertView);
        final ReviewInfoHolder holder = (ReviewInfoHolder) convertView.getTag();
        holder.bind(activity, review, new PlayVoiceListener(activity, holder.voiceImg, review, handler) {
            @Override
            protected void startPlayback() {
                VoiceFileLoadManager.getInstance(activity).loadReviewVoice(review, getDownloadListener());
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is flagged active before it reaches onContactSelected, which changes
                // the Review's own contact object.
                review.user.setIs_active(true);
                onContactSelected(review.user);
            }
        });
        return convertView;
    }

    /**
     * 获取或者创建view
     *
     * @param convertView
     * @return
     */
    protected View getOrCreateView(View convertView) {
        // A recycled view is reused only when its tag is a ReviewInfoHolder. Otherwise a new row
        // is inflated with no parent and given a fresh holder.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ReviewInfoHolder) {
        } else {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_comment_onebtn, null);
            convertView.setTag(new ReviewInfoHolder(activity, convertView));
        }
        return convertView;
    }

    public Review getReviewAt(int position) {
        // Returns null for a null or empty list. A position outside a non-empty list still throws
        // from items.get.
        if (items != null && items.size() > 0) {
            return items.get(position);
        }
        return null;
    }

    public void removeReview(Review review) {
        // Removes the first equal review, if any, and refreshes the list.
        items.remove(review);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return getReviewAt(position);
    }
}

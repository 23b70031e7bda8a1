/*
 * Holds the views of one review comment row and fills them from a Review. The constructor looks up
 * every child view once. bind then sets the avatar, name and formatted time, and shows either the
 * text frame or the voice frame, depending on whether the comment is voice.
 */
package com.cybezo.review.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.framework.BaseActivity;
import com.cybezo.media.PlayVoiceListener;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Review;
import com.cybezo.utils.Utils;
import com.cybezo.zsyp.R;

public class ReviewInfoHolder {
    public ImageView icon;
    public TextView name;
    public TextView time;
    public LinearLayout content;
    public View voiceFrame;
    public View textFrame;
    public ImageView voiceImg;
    public Context context;
    private View itemView;

    public ReviewInfoHolder(Context context, View itemView) {
        this.context = context;
        this.itemView = itemView;
        icon = (ImageView) itemView.findViewById(R.id.icon);
        name = (TextView) itemView.findViewById(R.id.name);
        time = (TextView) itemView.findViewById(R.id.time);
        content = (LinearLayout) itemView.findViewById(R.id.content);
        voiceFrame = itemView.findViewById(R.id.voice_frame);
        textFrame = itemView.findViewById(R.id.text_frame);
        // voice_img is looked up directly on voiceFrame, so the layout must contain voice_frame or
        // the constructor throws.
        voiceImg = (ImageView) voiceFrame.findViewById(R.id.voice_img);
    }


    public void setBackgroundRes(int resId) {
        itemView.setBackgroundResource(resId);
    }

    /**
     * The BaseActivity parameter hides the context field. The avatar loader uses the parameter,
     * while the mention label strings come from this.context.
     */
    public void bind(BaseActivity context, Review comment, PlayVoiceListener listener, View.OnClickListener iconListener) {
        if (icon != null) {
            // The default figure is set first and replaced only when the profile pic key is
            // neither null nor empty.
            icon.setImageResource(R.drawable.contacts_figure_default);
            if (comment.user.getProfile_pic_key() != null && !"".equals(comment.user.getProfile_pic_key()))
                ImageLoaderHelper.getInstance(context).displayAvatar(icon, comment.user.getProfile_pic_key(), comment.user.getId());
            // Avatar and name share the same click listener.
            icon.setOnClickListener(iconListener);
        }

        if (name != null) {
            name.setText(comment.user.getName());
            name.setOnClickListener(iconListener);
        }

        if (time != null) {
            time.setText(Utils.formatTime(comment.created_at));
        }

        if (content != null) {
            if (!DataTypes.CommentItemBundle.isVoice(comment)) {
                if (voiceFrame != null)
                    voiceFrame.setVisibility(View.GONE);
                if (textFrame != null)
                    textFrame.setVisibility(View.VISIBLE);
                // The third argument depends on item_type: "file" comments get the all_collaber
                // string, all others the all_reviewer string.
                SpannableHelper.setSpannableText((TextView) textFrame.findViewById(R.id.desc), comment.content,
                        "file".equals(comment.item_type) ? this.context.getString(R.string.all_collaber) : this.context.getString(R.string.all_reviewer));
            } else {
                if (voiceFrame != null)
                    voiceFrame.setVisibility(View.VISIBLE);
                if (textFrame != null)
                    textFrame.setVisibility(View.GONE);
                // Taps on the voice frame go to the play listener passed in.
                voiceFrame.setOnClickListener(listener);
                TextView voiceTime = (TextView) voiceFrame.findViewById(R.id.voice_length);
                // A length of zero or less shows as 1''. For example, a voice_length of 7 shows
                // 7''.
                if (comment.voice_length <= 0)
                    voiceTime.setText("1" + "''");
                else
                    voiceTime.setText(comment.voice_length + "''");
            }
        }
    }
}

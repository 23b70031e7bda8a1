package com.cybezo.message;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.baseutils.TimeUtils;
import com.cybezo.model.Message;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.utils.SettingProvider;
import com.cybezo.widget.view.BadgeView;
import com.cybezo.zsyp.R;

/**
 * Fills one message row: category icon, unread badge, title, summary text and relative time. All
 * view ids are looked up once in the constructor and reused on each bind.
 */
public class MessageInfoHolder {

    protected ImageView icon;
    protected BadgeView badge;
    protected TextView titleView;
    protected TextView contentView;
    protected TextView timeView;
    protected Context context;
    protected Message message;
    protected View infoLayout;
    private static final int unreadColor = Color.rgb(255,80,63);

    /**
     * Instantiates a new message info holder.
     *
     * @param context the context
     * @param rootView the root view
     */
    public MessageInfoHolder(Context context, View rootView) {
        this.context = context;
        icon = (ImageView) rootView.findViewById(R.id.msg_img);
        // badge is always null here because this runs in the constructor, so a BadgeView anchored
        // to the icon is always created.
        if (badge == null) {
            badge = new BadgeView(this.context, icon);
        }
        titleView = (TextView) rootView.findViewById(R.id.title);
        contentView = (TextView) rootView.findViewById(R.id.message);
        timeView = (TextView) rootView.findViewById(R.id.datetime);
        infoLayout = rootView.findViewById(R.id.layout_info);
    }

    public void setInfoBackground(int resid){
        infoLayout.setBackgroundResource(resid);
    }

    /**
     * Binds the message to the views.
     *
     * @param messageData the message data
     */
    public void bind(Message messageData) {
        this.message = messageData;
        // Sets the generic icon first so a row reused for an unknown type does not keep the icon
        // of its previous message.
        icon.setImageResource(R.drawable.msg_cate_all);
        // Zero or a negative count hides the badge; otherwise the number is shown as text, e.g. 3
        // shows "3".
        if (messageData.getUnread_count() <= 0) {
            badge.hide();
        } else {
            badge.setText(messageData.getUnread_count() + "");
            badge.show();
        }

        String atYouTitle = context.getString(R.string.someone_at_you_with_bracket);
        String voiceTitle = context.getString(R.string.voice_with_bracket);

        // valueOf throws IllegalArgumentException if the type string matches no MessageType
        // constant, and a NullPointerException on null.
        switch (MessageType.valueOf(messageData.getType())) {
        case share_link: {
            Message.ShareItemBundle bundle = messageData.getMessageContent(Message.ShareItemBundle.class);
            icon.setImageResource(R.drawable.msg_cate_share);
            // Without a bundle or item_type, title and content keep whatever text was bound
            // before.
            if(bundle != null && bundle.item_type != null) {
                titleView.setText(bundle.item_name);
                // Any item_type other than "file" is worded as a folder share.
                if ("file".equals(bundle.item_type)) {
                    contentView.setText(context.getString(R.string.someone_share_file_to_you_1,
                            bundle.sender_full_name));
                } else {
                    contentView.setText(context.getString(R.string.someone_share_folder_to_you_1,
                            bundle.sender_full_name));
                }
            }
            break;
        }
        case collab: {
            Message.CollabItemBundle bundle = messageData.getMessageContent(Message.CollabItemBundle.class);
            icon.setImageResource(R.drawable.msg_cate_cop);
            if(bundle != null) {
                titleView.setText(bundle.item_name);
                Resources res = context.getResources();
                if ("group".equals(bundle.collab_type)) {
                    String textformat = res.getString(R.string.collab_title_info_group);
                    String info = String.format(textformat, bundle.sender_name,
                            bundle.group_name);
                    contentView.setText(info);
                } else if ("department".equals(bundle.collab_type)) {
                    String textformat = res.getString(R.string.collab_title_info_department);
                    String info = String.format(textformat, bundle.sender_name,
                            bundle.group_name);
                    contentView.setText(info);
                } else {
                    String textformat = res.getString(R.string.collab_title_info);
                    String info = String.format(textformat, bundle.sender_name);
                    contentView.setText(info);
                }
            }
            break;
        }
        case review: {
            Message.ReviewBundle bundle = messageData.getMessageContent(Message.ReviewBundle.class);
            icon.setImageResource(R.drawable.msg_cate_review);
            if(bundle != null) {
                titleView.setText(bundle.review_name);
                if (bundle.is_review_invitation) {
                    // Assumes a stored current contact; a null return from getContact throws here.
                    long currentUserId = SettingProvider.getContact(context).getId();
                    // An invitation created by the current user reads as "you started a review"
                    // instead of naming the inviter.
                    if (currentUserId == messageData.review_owner_id) {
                        contentView.setText(R.string.you_start_one_review);
                    } else {
                        contentView.setText(context.getString(R.string.someone_invite_join_review,
                                bundle.reviewer_full_name));
                    }
                } else {
                    if (!bundle.is_voice) {
                        if (bundle.content != null) {
                            // The "@you" prefix appears when the server flags the current user or
                            // the text itself mentions them.
                            if (messageData.isInclude_current_user() || SpannableHelper.isMentioned(context, bundle.content)) {
                                // Mentions are reformatted for display only on the "@you" path;
                                // the plain path shows the raw content.
                                String msg = atYouTitle + bundle.reviewer_full_name + ": " + SpannableHelper.formatMention(context, bundle.content);
                                contentView.setText(msg);
                                SpannableHelper.setColorSpan(contentView, atYouTitle, msg,unreadColor);
                            } else {
                                String msg = bundle.reviewer_full_name + ": " + bundle.content;
                                // Highlights the "all reviewers" phrase when present; setHighlight
                                // is assumed to set the text itself, since no setText precedes it.
                                SpannableHelper.setHighlight(contentView, msg, context.getString(R.string.all_reviewer));
                            }
                        }
                    } else {
                        // A voice review with null content leaves the summary unchanged, although
                        // its text would not be shown.
                        if (bundle.content != null) {
                            if (messageData.isInclude_current_user() || SpannableHelper.isMentioned(context, bundle.content)) {
                                String msg = atYouTitle + bundle.reviewer_full_name + ": " + voiceTitle;
                                contentView.setText(msg);
                                SpannableHelper.setColorSpans(contentView, new String[]{atYouTitle, voiceTitle}, msg, new int[]{unreadColor,unreadColor});
                            } else {
                                String msg = bundle.reviewer_full_name + ": " + voiceTitle;
                                contentView.setText(msg);
                                SpannableHelper.setColorSpans(contentView, new String[]{voiceTitle}, msg, new int[]{unreadColor});
                            }
                        }
                    }
                }
            }
            break;
        }

        case comment: {
            Message.CommentBundle bundle = messageData.getMessageContent(Message.CommentBundle.class);
            icon.setImageResource(R.drawable.msg_cate_comment);
            if(bundle != null) {
                titleView.setText(bundle.item_name);
                if (!bundle.is_voice) {

                    // Unlike the review case, content is not null-checked before the mention test
                    // and concatenation.
                    if (messageData.isInclude_current_user() || SpannableHelper.isMentioned(context, bundle.content)) {
                        String msg = atYouTitle + bundle.user_full_name + ": " + SpannableHelper.formatMention(context, bundle.content);
                        contentView.setText(msg);
                        SpannableHelper.setColorSpan(contentView, atYouTitle, msg, unreadColor);
                    } else {
                        String msg = bundle.user_full_name + ": " + bundle.content;
                        contentView.setText(msg);
                        // Highlights the "all collaborators" phrase in plain comments.
                        SpannableHelper.setHighlight(contentView, msg, context.getString(R.string.all_collaber));
                    }
                } else {
                    if (messageData.isInclude_current_user() || SpannableHelper.isMentioned(context, bundle.content)) {
                        String msg = atYouTitle + bundle.user_full_name + ": " + voiceTitle;
                        contentView.setText(msg);
                        SpannableHelper.setColorSpans(contentView, new String[]{atYouTitle, voiceTitle}, msg, new int[]{unreadColor,unreadColor});
                    } else {
                        String msg = bundle.user_full_name + ": " + voiceTitle;
                        contentView.setText(msg);
                        SpannableHelper.setColorSpan(contentView, voiceTitle, msg, unreadColor);
                    }
                }
            }
            break;
        }
        default:break;
        }

        // timeView is optional because some row layouts may not have the datetime view.
        if(timeView != null)
            timeView.setText(TimeUtils.formatRelativeTime(context.getResources(), messageData.getModified_at()));
    }
}

/*
 * Base for message detail screens. onCreate reads the Message from the intent extras. It sends the
 * user to login when the session is not logged in, or when there is no root activity and
 * keep-login is off; otherwise it marks the message read. Marking read runs a MessageMarkedRead
 * task. When that task delivers a result, the stored contact's unread total is lowered and saved,
 * the new count is broadcast, the message's notification is cancelled, and its removal is
 * broadcast. exitPage chooses where back navigation lands, and both the hardware back key and
 * backClickListener lead to it.
 */
package com.cybezo.message;

import android.os.Bundle;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.framework.BaseActivity;
import com.cybezo.getui.NotifyCationSender;
import com.cybezo.model.Message;
import com.cybezo.model.UserInfo;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.task.MessageMarkedRead;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.AppStateManager;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;
import com.gauss.SpeexManager;

public abstract class BaseMessageDetailActivity extends BaseActivity {
	public Message message;

    /**
     * 标记消息为已读。
     */
    public void markMessageRead(final Message message) {
        if (message == null) {
            return;
        }
        // Only a positive unread count triggers the server call; zero or negative counts return
        // without any effect.
        int unreadCount = message.getUnread_count();
        if (unreadCount > 0) {
            Bundle params = new Bundle();

                /*标记消息为已读*/
            params.putLong("message_id", message.getId());
            // The result handler is skipped when the activity is finishing, and otherwise runs its
            // updates on the UI thread.
            TaskBuilder.getInstance().startTask(new MessageMarkedRead(BaseMessageDetailActivity.this) {

                @Override
                protected void deliverResult(Object o) {
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UserInfo contact = SettingProvider.getContact(BaseMessageDetailActivity.this);
                                if (contact != null) {
                                    int unreadMessageCount = contact.getUnread_message_count();
                                    int mUnreadCount = message.getUnread_count();
                                    // The subtraction is clamped so the total never goes negative:
                                    // stored 5 and message 2 gives 3; stored 1 and message 3 gives
                                    // 0.
                                    if (unreadMessageCount > 0 && unreadMessageCount >= mUnreadCount) {
                                        contact.setUnread_message_count(unreadMessageCount - mUnreadCount);
                                    } else {
                                        contact.setUnread_message_count(0);
                                    }
                                    SettingProvider.saveContact(BaseMessageDetailActivity.this, contact);
                                    CybezoRedirector.broadcastUnreadCount(BaseMessageDetailActivity.this, contact.getUnread_message_count());

                                    // The notification is cancelled using the message id, so that
                                    // id must match the one used when the notification was posted.
                                    NotifyCationSender.cancelNotification(BaseMessageDetailActivity.this, message.getId());
                                    CybezoRedirector.broadcastMessageRemoved(BaseMessageDetailActivity.this, message);
                                }
                            }
                        });
                    }
                }

                @Override
                public boolean handleException(NetworkException exception) {
                    return false;
                }
            }, params);
        }
    }

    protected void exitPage() {

        // Voice playback is stopped before leaving so audio does not continue after the screen
        // closes.
        SpeexManager.getInstance().stopPlay();

        // Three destinations, each finishing with the same slide transition: an existing root
        // activity, then the main screen if logged in, otherwise a login screen that clears the
        // task.
        if (AppStateManager.hasRootActivity(this)) {
            finish();
            overridePendingTransition(R.anim.slide_left_in,
                    R.anim.slide_right_out);
        } else if (NetworkManager.initInstance(this).isLoggedIn(this)) {
            CybezoRedirector.openMain(this);
            finish();
            overridePendingTransition(R.anim.slide_left_in,
                    R.anim.slide_right_out);
        } else {
            CybezoRedirector.startLoginClearTask(this);
            finish();
            overridePendingTransition(R.anim.slide_left_in,
                    R.anim.slide_right_out);
        }
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    /*返回监听*/
    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores taps while finishing, so repeated taps cannot run exitPage twice.
            if (isFinishing()) {
                return;
            }
            onBackPressed();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() must be non-null or this line throws. A missing "message" extra leaves
        // message null, which markMessageRead tolerates.
        message = (Message) getIntent().getExtras().getSerializable("message");

        if (!NetworkManager.initInstance(this).isLoggedIn(this)) {
            CybezoRedirector.startLoginClearTask(this);
            finish();
        } else {
            // A logged-in session still needs either a root activity or keep-login to be allowed
            // to mark the message read; otherwise it is sent to log in again.
            if (AppStateManager.hasRootActivity(this)
                    || SettingProvider.isKeepLoginState(this)) {
                markMessageRead(message);
            } else {
                CybezoRedirector.startLoginClearTask(this);
                finish();
            }
        }
    }
}

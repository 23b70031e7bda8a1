/*
 * Popup activity that shows one Message and, on OK, opens the screen for its type. The message
 * comes from the launching intent and is replaced by any intent delivered to onNewIntent. While
 * the activity is resumed, a "com.cybezo.comment.add" broadcast carrying a Message swaps it in and
 * refreshes the shown text. The OK handler reads the field at click time, so it acts on whichever
 * message was stored last.
 */
package com.cybezo.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.dialog.SystemAlertDialog;
import com.cybezo.model.Message;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.utils.SystemHelper;

/**
 * 消息 弹出框
 */
public class MessageNotifyDialog extends SystemAlertDialog {
    Message message;

    /**
     * Returning false leaves touch events unconsumed by the activity itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected void setupOkButton() {
        // Replaces the OK listener the superclass set up; review, comment, share_link and collab
        // open their detail screens and close with finishWithAnimation, any other enum constant
        // just finishes.
        super.setupOkButton();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (MessageType.valueOf(message.getType())) {
                    case review:
                        CybezoRedirector.startReviewDetailNew(MessageNotifyDialog.this, message);
                        finishWithAnimation();
                        break;
                    case comment:
                        CybezoRedirector.startFileCommentMessage(MessageNotifyDialog.this, message);
                        finishWithAnimation();
                        break;
                    case share_link:
                        CybezoRedirector.startShareInfo(MessageNotifyDialog.this, message);
                        finishWithAnimation();
                        break;
                    case collab:
                        CybezoRedirector.startCollabInfoNew(MessageNotifyDialog.this, message);
                        finishWithAnimation();
                        break;
                    default:
                        finish();
                        break;
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the message is already set when any superclass setup
        // in onCreate runs; an intent without extras throws here.
        message = (Message) getIntent().getExtras().getSerializable("message");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // This reads the new intent argument, so the message comes from the latest
        // notification that reopened the dialog.
        message = (Message) intent.getExtras().getSerializable("message");
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters what onResume registered, so the receiver is live only while the dialog is
        // in the foreground.
        unregisterReceiver(messageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cybezo.comment.add");
        SystemHelper.registerAppReceiver(this, messageReceiver, filter);
    }

    /**
     * Accepts only a non-null Message extra, copying its content into creater.content before
     * setupContentText so the refreshed text matches the new message.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("com.cybezo.comment.add")) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        Object object = bundle.getSerializable("message");
                        if (object != null && object instanceof Message) {
                            message = (Message) object;
                            creater.content = message.getMessage_content();
                            setupContentText();
                        }

                    }
                }
            }
        }
    };
}

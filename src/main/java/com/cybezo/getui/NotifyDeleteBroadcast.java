/*
 * Handles the delete intent of message notifications: when one is dismissed it reads the
 * serialized Message extra and has NotifyCationSender cancel every notification recorded for that
 * message id, removing them from its map. Intents without a message extra are ignored.
 */
package com.cybezo.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.model.Message;

public class NotifyDeleteBroadcast extends BroadcastReceiver {
    /**
     * The action is prefixed with the package name, so it matches the dismissIntent built in
     * CybezoPushReceiver.
     */
    public static final String DISMISSED_ACTION = CybezoConfiguration.packageName + ".android.notify.dismissed";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null && intent.hasExtra("message")) {
                Message message = (Message) intent.getSerializableExtra("message");
                if (message != null) {
                    NotifyCationSender.cancelNotification(context, message.getId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Posts notifications and keeps a static map from each notification id to its message id, so that
 * every notification of one message can be cancelled together. sendNotification sets a launcher
 * badge on Xiaomi devices, posts, then records the pair. cancelNotification looks ids up by
 * message id, cancels them and forgets them. cancelAll clears both the system tray and the map.
 */
package com.cybezo.getui;

import android.app.NotificationManager;
import android.content.Context;

import com.cybezo.model.Contact;
import com.cybezo.shortcutbadger.BadgeNumberSender;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SettingProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 通知 发送
 */
public class NotifyCationSender {
    /**
     * Shared by all callers; posting an id again overwrites its earlier message id.
     */
    protected static HashMap<Integer, Long> sentNotifications = new HashMap<>();

    /**
     * Linear scan over all recorded pairs, returning every notification id whose message id equals
     * the argument; empty when none match.
     */
    private static ArrayList<Integer> findNotificationIds(Long messageId) {
        ArrayList<Integer> notificationIds = new ArrayList<>();
        Set<Integer> keys = sentNotifications.keySet();
        for (Integer notificationId : keys) {
            Long id = sentNotifications.get(notificationId);
            if (id.equals(messageId)) {
                notificationIds.add(notificationId);
            }

        }
        return notificationIds;
    }

    public static void cancelAll(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        AppDebug.debug("NotifyCationSender", " =======================================>>>>>>>> cancelAll");
        nm.cancelAll();
        sentNotifications.clear();
    }

    public static void sendNotification(Context context, int notificationId, Long messageId, android.app.Notification notification) {
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            Contact contact = SettingProvider.getContact(context);
            if (contact != null) {
                int newsCount = contact.getUnread_message_count();
                // Clamps the unread count to 0..98 and adds one for this notification: 150 unread
                // gives 99, -2 gives 1.
                int msgCount = Math.max(0, Math.min(newsCount, 98)) + 1;
                // 已有已发送的通知时，角标数记为1
                if (sentNotifications.size() != 0) {
                    msgCount = 1;
                }
                BadgeNumberSender.applyBadgeNumber(notification, msgCount);
            }
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId, notification);
        AppDebug.debug("NotifyCationSender", " =======================================>>>>>>>> sendNotifyCation " + notificationId);
        sentNotifications.put(notificationId, messageId);
    }

    public static void cancelNotification(Context context, Long messageId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        AppDebug.debug("NotifyCationSender", " =======================================>>>>>>>> cancelNotifyCation" + messageId);
        List<Integer> notificationIds = findNotificationIds(messageId);
        for (Integer notificationId : notificationIds) {
            nm.cancel(notificationId);
            sentNotifications.remove(notificationId);
        }

    }

}

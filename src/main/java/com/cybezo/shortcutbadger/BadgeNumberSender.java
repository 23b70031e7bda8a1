package com.cybezo.shortcutbadger;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The unread count on the launcher icon: a badge broadcast to the launcher, or, on launchers
 * that read it from the notification (Xiaomi), the count carried by the notification itself.
 */
public class BadgeNumberSender {

    public static void setBadgeNumber(Context context, int count) {
        // Without a launch activity there is no component to name, and no broadcast is sent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch != null ? launch.getComponent() : null;
        if (component == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // The count is sent as given, with no clamping.
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }

    /**
     * Sets the count on the notification's extraNotification, which exists only on Xiaomi builds.
     */
    public static void applyBadgeNumber(Notification notification, int count) {
        try {
            // Read by reflection. If the field or method is absent, the exception is printed and
            // the notification is left unchanged.
            Object extra = notification.getClass().getDeclaredField("extraNotification").get(notification);
            extra.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(extra, count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

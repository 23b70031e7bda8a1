/*
 * Reacts to package add, replace, change and remove broadcasts by logging the package name and,
 * for the one checked package name, setting the launcher badge count to zero. A remove event for
 * that package also calls TransportManagerNew.destroy(). Each branch reads the package name from
 * the intent's data Uri, and any exception is caught and printed, so a broadcast never crashes the
 * receiver.
 */
package com.cybezo.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybezo.shortcutbadger.BadgeNumberSender;
import com.cybezo.utils.AppDebug;
import com.renvanix.TransportManagerNew;

/**
 * The same badge reset runs on add, replace, change and remove events, but only when the data
 * package name equals "com.cybezo".
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent it) {
        // A null action or data throws inside the try and is only printed.
        try {
            if (it.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                String packageName = it.getData().getSchemeSpecificPart();
                AppDebug.info("BootReceiver", "======================>>>>>>>>>>> 安装了:" + packageName + "包名的程序");

                // The data is a package URI, so its scheme-specific part (the package name) is
                // what gets compared with "com.cybezo".
                if ("com.cybezo".equals(packageName)) {
                    //清除未读消息
                    BadgeNumberSender.setBadgeNumber(context, 0);
                }
            } else if (it.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
                String packageName = it.getData().getSchemeSpecificPart();
                AppDebug.info("BootReceiver", "======================>>>>>>>>>>> 替换了:" + packageName + " 包名的程序");
                if ("com.cybezo".equals(packageName)) {
                    //清除未读消息
                    BadgeNumberSender.setBadgeNumber(context, 0);
                }
            } else if (it.getAction().equals("android.intent.action.ACTION_PACKAGE_CHANGED")) {
                // This branch compares against the literal string shown, so it runs only for
                // broadcasts whose action equals exactly that text.
                String packageName = it.getData().getSchemeSpecificPart();
                AppDebug.info("BootReceiver", "======================>>>>>>>>>>> 修改了:" + packageName + " 包名的程序");
                if ("com.cybezo".equals(packageName)) {
                    //清除未读消息
                    BadgeNumberSender.setBadgeNumber(context, 0);
                }
            } else if (it.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                String packageName = it.getData().getSchemeSpecificPart();
                AppDebug.info("BootReceiver", "======================>>>>>>>>>>> 卸载了:" + packageName + " 包名的程序");
                if ("com.cybezo".equals(packageName)) {
                    //清除未读消息
                    BadgeNumberSender.setBadgeNumber(context, 0);
                    // Only the remove branch does this extra teardown after the badge reset.
                    TransportManagerNew.destroy();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent. The analytics service is not here, so
 * sessions, pages and events are not recorded.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    /**
     * Starts the agent for the application.
     */
    public static void c(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * A page is shown.
     */
    public static void a(String pageName) {
    }

    /**
     * A page is left.
     */
    public static void b(String pageName) {
    }

    /**
     * An event happened.
     */
    public static void a(Context context, String eventId) {
    }
}

/*
 * Stand-in for the Tencent stat SDK's StatConfig: the app-level values each event carries.
 */
package com.tencent.stat;

import android.content.Context;

public class StatConfig {
    /**
     * App key ("ky"): the package name.
     */
    public static String a(Context context) {
        return context.getPackageName();
    }

    /**
     * Channel ("ch"): the package that installed the app, null when unknown.
     */
    public static String b(Context context) {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    /**
     * Custom user id ("cui"): the app sets none.
     */
    public static String c(Context context) {
        return null;
    }

    /**
     * Device id ("mid").
     */
    public static String d(Context context) {
        return n.a(context).b(context).e();
    }

    /**
     * Default longest error message, in characters.
     */
    public static int t() {
        return 4096;
    }
}

/*
 * Stand-in for the Tencent stat SDK's helpers (com.tencent.stat.common.k).
 */
package com.tencent.stat.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public class k {
    private static final AtomicInteger eventIndex = new AtomicInteger();

    /**
     * Puts the value unless it is null.
     */
    public static void a(JSONObject json, String key, String value) throws JSONException {
        if (value != null) {
            json.put(key, value);
        }
    }

    /**
     * Index of the event in this run ("idx"): 1, 2, 3...
     */
    public static int w(Context context) {
        return eventIndex.incrementAndGet();
    }

    /**
     * App version name ("av").
     */
    public static String n(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null ? info.versionName : null;
    }

    /**
     * 1 when the app runs as installed (never updated), else 0.
     */
    public static int E(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null && info.firstInstallTime == info.lastUpdateTime ? 1 : 0;
    }

    /**
     * Type of the active network ("cn"), null when offline.
     */
    public static String p(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null ? network.getTypeName() : null;
    }

    /**
     * Mobile network operator code ("op"), null when none.
     */
    public static String m(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager != null ? manager.getNetworkOperator() : null;
        return operator == null || operator.isEmpty() ? null : operator;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

/*
 * Stand-in for the Tencent stat SDK's environment block (com.tencent.stat.common.a): the system
 * version, device model and screen size of a session.
 */
package com.tencent.stat.common;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public class a {
    private final DisplayMetrics metrics;

    public a(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public void a(JSONObject json) throws JSONException {
        json.put("os", Build.VERSION.SDK_INT);
        json.put("md", Build.MODEL);
        json.put("sr", metrics.widthPixels + "*" + metrics.heightPixels);
    }
}

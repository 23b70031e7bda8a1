/*
 * Stand-in for the QQ open SDK's internal logger (com.tencent.open.a.f).
 */
package com.tencent.open.a;

import android.util.Log;

public class f {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}

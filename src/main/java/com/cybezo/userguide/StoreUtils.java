/*
 * Records in a private shared-preferences file which one-time tip overlays have been shown, keyed
 * by "id" plus the numeric id. A missing key reads as not shown, and markShown writes
 * asynchronously through apply.
 */
package com.cybezo.userguide;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreUtils {

    private Context context;

    public StoreUtils(Context context) {
        this.context = context;
    }

    boolean isShown(int id) {
        SharedPreferences prefs = context.getSharedPreferences("showtips",
                Context.MODE_PRIVATE);
        return prefs.getBoolean("id" + id, false);
    }

    void markShown(int id) {
        SharedPreferences prefs = context.getSharedPreferences("showtips",
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean("id" + id, true).apply();
    }

}

package com.cybezo.baseutils;

import android.app.Activity;

/**
 * Colours the system bars of an activity.
 */
public class SystemBarTintManager {
    private final Activity activity;
    private boolean statusBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
    }

    /**
     * No navigation bar colour is ever set, so there is nothing to apply here.
     */
    public void setNavigationBarTintEnabled(boolean enabled) {
    }

    public void setStatusBarTintColor(int color) {
        if (statusBarTintEnabled) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}

package com.cybezo.widget.optiondialog;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * System bar sizes of the screen a dialog is shown on.
 */
public class OptionSystemConfig {
    private final Activity activity;

    public OptionSystemConfig(Activity activity) {
        this.activity = activity;
    }

    /**
     * The system's navigation bar height, or 0 when it defines none.
     */
    public int getNavigationBarHeight() {
        Resources res = activity.getResources();
        // Looked up by name among the framework's resources; getIdentifier returns 0 when there is
        // no such dimension.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Full display size in pixels, system bars included: {width, height}.
     */
    public static float[] getRealScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics, unlike getMetrics, counts the system bars in the size.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return new float[]{metrics.widthPixels, metrics.heightPixels};
    }
}

/*
 * Converts dip to pixels by the screen density, rounding to nearest: 10 at 1.5 gives 15.
 */
package com.cybezo.decoder.utils;

import android.content.Context;

public class DocPreviewUtils {
    public static int dipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

package com.cybezo.widget.event;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells a double click from single clicks: a second click on the same view within the system's
 * double-tap time.
 */
public class DoubleClickManager {
    private static View lastView;
    private static long lastClickTime;

    public interface OnDoubleClickListener {
        void onSingleClick(View v);

        void onDoubleClick(View v);
    }

    /**
     * Call on each click of v. True when it completes a double click; the click after that starts
     * a new pair.
     */
    public static boolean isDoubleClick(View v) {
        // Uptime does not jump when the wall clock is changed.
        long now = SystemClock.uptimeMillis();
        boolean isDouble = v == lastView && now - lastClickTime <= ViewConfiguration.getDoubleTapTimeout();
        // Clearing lastView after a double makes the next click start a new pair instead of making
        // a second double.
        lastView = isDouble ? null : v;
        lastClickTime = now;
        return isDouble;
    }

    public static void bind(View view, final OnDoubleClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click of a pair has already fired onSingleClick, so a double click
                // gives single then double.
                if (isDoubleClick(v)) {
                    listener.onDoubleClick(v);
                } else {
                    listener.onSingleClick(v);
                }
            }
        });
    }
}

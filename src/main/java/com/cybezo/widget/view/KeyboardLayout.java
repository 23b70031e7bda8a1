package com.cybezo.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of a screen resized for the soft keyboard (adjustResize). It reports -3 when the
 * keyboard opens (the layout shrinks) and -2 when it closes (the layout grows back).
 */
public class KeyboardLayout extends RelativeLayout {
    private static final int KEYBOARD_HIDE = -2;
    private static final int KEYBOARD_SHOW = -3;
    private onKybdsChangeListener listener;

    public interface onKybdsChangeListener {
        void onKeyboardStateChanged(int state);
    }

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnkbdStateListener(onKybdsChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change of a quarter of the screen or more is the keyboard, not a bar or rotation.
        int threshold = getResources().getDisplayMetrics().heightPixels / 4;
        // An old height of 0 is the first layout, and a width change is a rotation, not the
        // keyboard. Example: a 1920px display gives a 480px threshold; smaller changes are
        // ignored.
        if (listener == null || oldh == 0 || w != oldw || Math.abs(h - oldh) < threshold) {
            return;
        }
        // Shrinking means the keyboard opened; growing means it closed.
        listener.onKeyboardStateChanged(h < oldh ? KEYBOARD_SHOW : KEYBOARD_HIDE);
    }
}

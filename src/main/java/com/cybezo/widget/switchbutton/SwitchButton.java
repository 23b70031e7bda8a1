package com.cybezo.widget.switchbutton;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The on/off switch of the settings screens.
 */
public class SwitchButton extends SwitchCompat {
    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the state with the thumb already in place, for the initial value of a screen.
     */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        // Skips the thumb's slide, so the switch appears already in its state instead of animating
        // into it.
        jumpDrawablesToCurrentState();
    }
}

package com.cybezo.userguide;

import android.view.View;

/**
 * Data for one step. ShowTipsView writes computed centre and radius back here, so a reused step
 * keeps its first measured position.
 */
public class TipsSteps {

    /**
     * if either of centerX and centerY is lessEqual to zero ,the centre of target view shall be the default value .
     */
    public int centerX;

    /**
     * if either of centerX and centerY is lessEqual to zero ,the centre of target view shall be the default value .
     */
    public int centerY;

    /**
     * target view  for showTipsView to fetch postion
     */
    public View targetView;

    /**
     * the real tip view within target view or around.
     */
    public View tipView;

    /**
     * transport mode
     */
    public ShowTipsView.TransportMode mode;

    /**
     * gravity of tipView
     */
    public int gravity;

    public TipsSteps(View targetView, View tipView, ShowTipsView.TransportMode mode,
                     int gravity, int radius) {
        this(targetView, tipView, mode, gravity);
        this.radius = radius;
    }

    public TipsSteps(View targetView, View tipView, ShowTipsView.TransportMode mode,
                     int gravity) {
        this.targetView = targetView;
        this.tipView = tipView;
        this.mode = mode;
        this.gravity = gravity;
    }

    /**
     * A value <= 0 means half the target's width, filled in when the step is first positioned.
     */
    public int radius;

    /**
     * An explicit centre > 0 on both axes skips measuring the target's position.
     */
    public TipsSteps(View targetView, View tipView, ShowTipsView.TransportMode mode,
                     int gravity, int centerX, int centerY,
                     int radius) {
        this(targetView, tipView, mode, gravity, radius);
        this.centerX = centerX;
        this.centerY = centerY;
    }
}

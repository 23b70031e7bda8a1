/*
 * Wraps a ShowTipsView created for the given activity. Each setter forwards its value to that view
 * and returns the builder for chaining, and build returns that same view instance.
 */
package com.cybezo.userguide;

import android.app.Activity;

public class ShowTipsBuilder {

    public ShowTipsBuilder(Activity activity) {
        view = new ShowTipsView(activity);
    }

    ShowTipsView view;

    public ShowTipsBuilder setDelay(int ms) {
        view.setDelay(ms);
        return this;
    }

    public ShowTipsBuilder setSteps(TipsSteps... view) {
        this.view.setTarget(view);
        return this;
    }

    public ShowTipsView build() {
        return view;
    }
}

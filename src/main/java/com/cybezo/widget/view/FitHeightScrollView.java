package com.cybezo.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView as tall as its content, but at most half the screen, so the buttons below it stay
 * in view.
 */
public class FitHeightScrollView extends ScrollView {
    public FitHeightScrollView(Context context) {
        super(context);
    }

    public FitHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int max = getResources().getDisplayMetrics().heightPixels / 2;
        // The parent's height spec is ignored: at most half the display height. Shorter content
        // sizes the view; taller content scrolls. Example: a 1920px display allows 960px.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST));
    }
}

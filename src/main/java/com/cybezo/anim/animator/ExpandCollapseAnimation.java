package com.cybezo.anim.animator;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view from no height to its height (type 0) or shrinks it away (type 1); a collapsed view
 * ends up GONE.
 */
public class ExpandCollapseAnimation extends Animation {
    private final View view;
    private final int height;
    private final int type;

    /**
     * The height is the one the view wants at its current width.
     */
    public ExpandCollapseAnimation(View view, int type) {
        this(view, measureHeight(view), type);
    }

    public ExpandCollapseAnimation(View view, int height, int type) {
        this.view = view;
        this.height = height;
        this.type = type;
        if (type == 0) {
            // The constructor already collapses the view to 0 and shows it, so build this right
            // before starting.
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        }
    }

    private static int measureHeight(View view) {
        // Needs a parent that is already laid out, as its width sets the measure width.
        int width = ((View) view.getParent()).getWidth();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // E.g. height 200 at time 0.25 gives 50 when expanding and 150 when collapsing.
        params.height = (int) (height * (type == 0 ? interpolatedTime : 1 - interpolatedTime));
        if (type != 0 && interpolatedTime >= 1) {
            view.setVisibility(View.GONE);
            // The full height is restored once the view is GONE, so a later expand or reuse starts
            // from the real height.
            params.height = height;
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}

package com.cybezo.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count laid over a target view. The target is wrapped in a frame (which takes over
 * its place, size and id) holding the target and the badge. Hidden until show().
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // Sizes are in dp, scaled by density: at density 2 the radius is 16px and the minimum
        // width 32px.
        background.setCornerRadius(8 * density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (16 * density));
        setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        setVisibility(View.GONE);
        // FrameLayout params, because the badge lives in the frame built below.
        setBadgePosition(0);
        ViewGroup parent = (ViewGroup) target.getParent();
        // A target without a parent gets no frame, and the badge is never added to any view.
        if (parent != null) {
            FrameLayout frame = new FrameLayout(context);
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            // The frame takes the target's id, so findViewById and layout rules naming that id
            // reach the frame first.
            frame.setId(target.getId());
            frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            frame.addView(this);
            // Same index and the target's old params, so the frame takes the target's place and
            // size.
            parent.addView(frame, index, params);
        }
    }

    /**
     * 7: at the right end of the target, centred vertically (a row); any other value: its top
     * right corner (an icon).
     */
    public void setBadgePosition(int position) {
        int gravity = position == 7 ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.END | Gravity.TOP;
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}

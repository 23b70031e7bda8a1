/*
 * Shows a bubble over the current activity by adding a full-screen overlay frame, with the bubble
 * frame as its only child, to the activity's content frame. The setters only store values or set
 * up the two frames. show reads the anchor, gravity, margins and width mode, so they must be set
 * before it is called. show measures the bubble against the content width, places it from the
 * anchor's position in the window, then attaches the overlay. dismiss detaches the overlay, after
 * the fade when one is set, and then tells the listener.
 */
package com.cybezo.widget.tips;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

/**
 * A hint bubble over the screen next to an anchor view: gravity 0 puts it above the anchor, any
 * other value below. The rest of the screen is covered in the outside colour; a tap there closes
 * the bubble when allowed.
 */
public class EasyDialog {
    private final Activity activity;
    /**
     * The full-screen layer; whether it has a parent is how show's result is detected, since
     * dismiss does nothing while it has none.
     */
    private final FrameLayout overlay;
    private final FrameLayout bubble;
    private View anchor;
    /**
     * Left at 0 when setGravity is never called, so by default the bubble sits above the anchor.
     */
    private int gravity;
    private boolean touchOutsideDismiss;
    private boolean matchParent;
    private int marginLeft, marginRight;
    private AlphaAnimation showAnimation, dismissAnimation;
    private OnEasyDialogDismissed dismissedListener;

    public interface OnEasyDialogDismissed {
        void onDismissed();
    }

    public EasyDialog(Context context) {
        // The context must be an Activity, since show looks up the content frame through it; any
        // other context makes this cast throw.
        activity = (Activity) context;
        overlay = new FrameLayout(context);
        bubble = new FrameLayout(context);
        overlay.addView(bubble);
        // Returning true for every event keeps touches from reaching the screen underneath. Only
        // ACTION_UP dismisses, so one press and release outside closes the bubble once.
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchOutsideDismiss && event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        });
        // A clickable bubble consumes the touches that land on it, so the overlay's listener never
        // sees them and a tap inside does not dismiss.
        bubble.setClickable(true);
    }

    public EasyDialog setLayout(View layout) {
        // Clearing first makes a second setLayout replace the content instead of stacking it.
        bubble.removeAllViews();
        bubble.addView(layout);
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        bubble.setBackgroundColor(color);
        return this;
    }

    public EasyDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public EasyDialog setLocationByAttachedView(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public EasyDialog setAnimationAlphaShow(int duration, float from, float to) {
        // The show fade runs on the whole overlay, so the outside colour and the bubble fade in
        // together.
        showAnimation = alpha(duration, from, to);
        return this;
    }

    public EasyDialog setAnimationAlphaDismiss(int duration, float from, float to) {
        dismissAnimation = alpha(duration, from, to);
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean dismiss) {
        touchOutsideDismiss = dismiss;
        return this;
    }

    /**
     * True: the bubble spans the screen between the margins; false: as wide as its content.
     */
    public EasyDialog setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
        return this;
    }

    public EasyDialog setMarginLeftAndRight(int left, int right) {
        marginLeft = left;
        marginRight = right;
        return this;
    }

    public EasyDialog setOutsideColor(int color) {
        overlay.setBackgroundColor(color);
        return this;
    }

    public void setOnEasyDialogDismissed(OnEasyDialogDismissed listener) {
        dismissedListener = listener;
    }

    public void show() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // For example, a content width of 1080 with margins of 40 and 40 leaves 1000. A negative
        // result is clamped to 0 in the measure spec below.
        int available = content.getWidth() - marginLeft - marginRight;
        // EXACTLY forces the full available width and AT_MOST lets narrower content shrink. The
        // height is unspecified, so the measured height is the bubble's natural height, which the
        // placement above the anchor subtracts.
        bubble.measure(View.MeasureSpec.makeMeasureSpec(Math.max(available, 0), matchParent ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] anchorPos = new int[2];
        int[] contentPos = new int[2];
        // Both positions are in window coordinates, so their difference is the anchor's offset
        // inside the content frame, where the bubble's margins apply.
        anchor.getLocationInWindow(anchorPos);
        content.getLocationInWindow(contentPos);
        // Centred on the anchor, kept between the margins.
        int left = anchorPos[0] - contentPos[0] + (anchor.getWidth() - bubble.getMeasuredWidth()) / 2;
        // Example: anchor at x 20 and 40 wide, bubble 300 wide: 20 + (40 - 300) / 2 = -110, raised
        // to marginLeft 40. With content 1080 and marginRight 40, left can be at most 740. A
        // bubble wider than the gap ends at marginLeft, because max is applied last.
        left = Math.max(marginLeft, Math.min(left, content.getWidth() - marginRight - bubble.getMeasuredWidth()));
        int top = anchorPos[1] - contentPos[1];
        // Above: an anchor top of 500 and a bubble height of 120 put the bubble's top at 380.
        // Below: 500 plus the anchor's height.
        top = gravity == 0 ? top - bubble.getMeasuredHeight() : top + anchor.getHeight();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(matchParent ? available : FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
        params.leftMargin = left;
        // Keeps a bubble above an anchor near the top on screen, at the cost of overlapping the
        // anchor.
        params.topMargin = Math.max(top, 0);
        bubble.setLayoutParams(params);
        content.addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (showAnimation != null) {
            overlay.startAnimation(showAnimation);
        }
    }

    public void dismiss() {
        if (overlay.getParent() == null) {
            return;
        }
        Runnable remove = new Runnable() {
            @Override
            public void run() {
                // dismiss can run again while the fade is still playing and post a second
                // runnable. This check lets only the first removal happen and notify the listener.
                if (overlay.getParent() != null) {
                    ((ViewGroup) overlay.getParent()).removeView(overlay);
                    if (dismissedListener != null) {
                        dismissedListener.onDismissed();
                    }
                }
            }
        };
        if (dismissAnimation != null) {
            overlay.startAnimation(dismissAnimation);
            // The removal is timed by the fade's duration rather than by an animation listener.
            overlay.postDelayed(remove, dismissAnimation.getDuration());
        } else {
            remove.run();
        }
    }

    private static AlphaAnimation alpha(int duration, float from, float to) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        // Fill-after holds the final alpha, so a dismissed overlay stays faded until the delayed
        // removal instead of flashing back to full opacity.
        animation.setFillAfter(true);
        return animation;
    }
}

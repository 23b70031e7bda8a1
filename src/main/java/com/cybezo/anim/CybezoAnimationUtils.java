/*
 * Runs short view animations: a row folding to zero height, top and bottom bars sliding off and
 * back, cross-fades between a panel and the content, and a sideways shake. Slides and fades share
 * one 200 ms duration and use the view's own property animator, while the shake is a view
 * animation that calls back when it ends.
 */
package com.cybezo.anim;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * View animations shared by the screens.
 */
public class CybezoAnimationUtils {
    private static final long SLIDE_DURATION = 200;

    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    /**
     * Folds the row to no height. At the end the listener removes it, then the view gets its
     * height back so a list can reuse it.
     */
    public static void animateRemove(Context context, final View view, Animator.AnimatorListener listener) {
        // Keeps the layout height, which may be a constant such as WRAP_CONTENT, for the restore;
        // the animation itself starts from the drawn height in pixels.
        final int height = view.getLayoutParams().height;
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 0);
        animator.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        // Listeners run in the order they were added, so the caller's end handler sees the folded
        // row before its height comes back.
        animator.addListener(listener);
        animator.addListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.getLayoutParams().height = height;
                view.requestLayout();
            }
        });
        animator.start();
    }

    public static void showTopView(View view) {
        slide(view, 0, true);
    }

    public static void hideTopView(View view) {
        // Moving up by its own height puts the view just above its place: a 120 px bar ends at
        // -120 and is then made INVISIBLE, which keeps its layout space.
        slide(view, -view.getHeight(), false);
    }

    public static void showBottomView(View view) {
        slide(view, 0, true);
    }

    public static void hideBottomView(View view) {
        slide(view, view.getHeight(), false);
    }

    private static void slide(final View view, float translationY, final boolean show) {
        // Made visible first so a hidden view appears as it slides in; showing targets 0 for both
        // the top and bottom bars.
        view.setVisibility(View.VISIBLE);
        view.animate().translationY(translationY).setDuration(SLIDE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!show) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Fades the preview panel in over the content it replaces.
     */
    public static void showPreviewPanel(Context context, View panel, View content) {
        swap(panel, content);
    }

    /**
     * Fades the content back in and hides the preview panel.
     */
    public static void hidePreviewPanel(Context context, View content, View panel) {
        swap(content, panel);
    }

    private static void swap(View shown, View hidden) {
        // Alpha goes to 0 before the view is made visible, so it does not flash fully drawn before
        // the fade; the other view is removed at once without fading.
        shown.setAlpha(0f);
        shown.setVisibility(View.VISIBLE);
        shown.animate().alpha(1f).setDuration(SLIDE_DURATION);
        hidden.setVisibility(View.GONE);
    }

    /**
     * Shakes the view sideways by distance pixels, times times over duration ms.
     */
    public static void shakeView(View view, float distance, int times, long duration, final AnimationEndListener listener) {
        TranslateAnimation shake = new TranslateAnimation(0, distance, 0, 0);
        // CycleInterpolator runs a sine over times periods, so the view swings out to distance,
        // back past -distance and home again, times times. For example, distance 10, times 3 and
        // duration 300 give three swings of about 100 ms each. Only the drawing moves, not the
        // layout.
        shake.setInterpolator(new CycleInterpolator(times));
        shake.setDuration(duration);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(shake);
    }
}

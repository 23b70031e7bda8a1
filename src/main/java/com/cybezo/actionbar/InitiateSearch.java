/*
 * Converts dp to pixels and animates switching between the normal action-bar layout and the search
 * layout. toggleSearchLayout picks its direction from the search layout's current visibility:
 * visible means close, anything else means open. On Lollipop and later it plays a circular reveal
 * centred near the right end of the bar and reports start and end to the listener. Older versions
 * switch visibility at once and never call the listener. Closing hides the soft keyboard, and
 * opening forces it up.
 */
package com.cybezo.actionbar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.cybezo.actionbar.listener.OnSearchAnimationStateChangeListenerd;

/**
 * Function:
 *
 * Animation Methods in the ActionBar
 */
public class InitiateSearch {

    /**
     * Function:
     * px,dp单位转化
     *
     * @param dp      dp
     * @param context 上下文
     * @return px
     */
    public static float dpToPx(float dp, Context context) {
        // Scales by densityDpi / 160. At 480 dpi the factor is 3, so 56 dp becomes 168 px.
        return (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Function:
     * 显示搜索框和隐藏搜索框
     *
     * @param mContext        上下文
     * @param mNormalLayout   缩小时Layout
     * @param mSearchLayout   放大时Layout
     * @param mSearchEditText 搜索框
     */
    public static void toggleSearchLayout(final Context mContext, final ViewGroup mNormalLayout, final FrameLayout mSearchLayout, final View mSearchEditText, final OnSearchAnimationStateChangeListenerd mListener) {
        // The fade-in plays on the search field after opening and the fade-out after closing; both
        // are loaded through the application context.
        Animation animation = AnimationUtils.loadAnimation(mContext.getApplicationContext(), android.R.anim.fade_in);
        final Animation fadeOutAnimation = AnimationUtils.loadAnimation(mContext.getApplicationContext(), android.R.anim.fade_out);
        // The circle's centre sits 56 dp in from the right edge and 23 dp down. On a 1080 px wide
        // layout at 480 dpi that is (912, 69).
        int x = mSearchLayout.getWidth() - (int) dpToPx(56, mContext);
        int y = (int) dpToPx(23, mContext);
        // The direction comes only from the current visibility, so repeated calls alternate
        // between closing and opening.
        if (mSearchLayout.getVisibility() == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                AnimatorSet mAnimator = new AnimatorSet();
                // Closing shrinks the radius from the layout's diagonal, which covers every
                // corner, down to 0 over 280 ms.
                Animator mCircularReveal = ViewAnimationUtils.createCircularReveal(mSearchLayout, x, y, (float) Math.hypot(mSearchLayout.getWidth(), mSearchLayout.getHeight()), 0);
                mCircularReveal.setDuration(280);
                mCircularReveal.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The normal layout and the search field are made visible at the start so
                        // they show as the circle shrinks.
                        mNormalLayout.setVisibility(View.VISIBLE);
                        mSearchEditText.setVisibility(View.VISIBLE);
                        if (mListener != null) {
                            mListener.onAnimationStart();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The search layout is set to GONE only once the circle reaches zero,
                        // after which the keyboard is dismissed.
                        mSearchLayout.setVisibility(View.GONE);
                        mSearchEditText.startAnimation(fadeOutAnimation);
                        if (mListener != null) {
                            mListener.onAnimationEnd();
                        }
                        InputMethodManager mIMM = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mIMM.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // The alpha fades from 1 to 0.3 over 260 ms alongside the reveal, and the layout
                // keeps 0.3 afterwards until it is opened again.
                ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(mSearchLayout, "alpha", 1f, 0.3f);
                mObjectAnimator.setDuration(260);
                mAnimator.playTogether(mCircularReveal, mObjectAnimator);
                mAnimator.start();

            } else {
                // Older versions: the keyboard is hidden first, then the views swap immediately.
                InputMethodManager mIMM = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                mIMM.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                mSearchEditText.startAnimation(fadeOutAnimation);
                mSearchEditText.setVisibility(View.INVISIBLE);
                mNormalLayout.setVisibility(View.VISIBLE);
                mSearchLayout.setVisibility(View.GONE);
            }
            // Disabled right away, while the closing animation may still be running.
            mSearchLayout.setEnabled(false);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The diagonal is used as the end radius so the revealed circle covers the whole
                // layout.
                float finalRadius = (float) Math.hypot(mSearchLayout.getWidth(), mSearchLayout.getHeight());
                Animator mCircularReveal = ViewAnimationUtils.createCircularReveal(mSearchLayout, x, y, 0, finalRadius);
                mCircularReveal.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        if (mListener != null) {
                            mListener.onAnimationStart();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // After the reveal, the search field appears and the normal layout becomes
                        // INVISIBLE, keeping its space, before the keyboard is forced open.
                        mSearchEditText.setVisibility(View.VISIBLE);
                        mNormalLayout.setVisibility(View.INVISIBLE);
                        mSearchEditText.startAnimation(animation);
                        InputMethodManager mIMM = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mIMM.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        if (mListener != null) {
                            mListener.onAnimationEnd();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                mSearchLayout.setVisibility(View.VISIBLE);
                // Restores the alpha left at 0.3 by the closing fade; otherwise the reopened
                // layout would stay dim.
                mSearchLayout.setAlpha(1);
                if (mSearchLayout.getVisibility() == View.VISIBLE) {
                    mCircularReveal.setDuration(260);
                    mCircularReveal.start();
                    // Enabled as soon as the reveal starts, not when it ends.
                    mSearchLayout.setEnabled(true);
                }
            } else {
                // Older versions: the search layout and field appear at once and the keyboard is
                // forced open without animation.
                mSearchLayout.setVisibility(View.VISIBLE);
                mSearchEditText.setVisibility(View.VISIBLE);
                mNormalLayout.setVisibility(View.INVISIBLE);
                mSearchLayout.setEnabled(true);
                InputMethodManager mIMM = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                mIMM.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }

    }

}

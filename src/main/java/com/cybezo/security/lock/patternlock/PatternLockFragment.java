/*
 * A pattern lock screen on LockFragment. createLockView builds a 3×3 PatternView and registers
 * changedListener, which gets the selected point indices on each change. Patterns of fewer than
 * four points only show a notification. Longer ones go to onInputFinished as Arrays.toString text,
 * and a refusal marks the pattern as an error and clears it one second later through resetTask.
 * patternView, used by resetInput and resetTask, is assigned only in createLockView.
 */
package com.cybezo.security.lock.patternlock;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.security.lock.LockFragment;
import com.cybezo.zsyp.R;

import java.util.Arrays;

public class PatternLockFragment extends LockFragment {
    private TextView notificationView;
    private TextView titleView;
    PatternView patternView;
    private PatternView.OnChangedListener changedListener = new PatternView.OnChangedListener() {
        @Override
        public void onChange(int[] pattens, boolean cleared) {
            // A short pattern is never passed to onInputFinished and is left on screen.
            if (pattens.length < 4) {
                setNotification(getString(R.string.connect_at_3_least));
            } else if (!onInputFinished(Arrays.toString(pattens))) {
                patternView.showError();
                // The error pattern stays shown for 1000 ms before resetTask clears it.
                patternView.postDelayed(resetTask, 1000L);
            }
        }
    };

    @Override
    protected View createLockView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.lock_pattern_view, null);
        titleView = (TextView) view.findViewById(R.id.lock_title);
        notificationView = (TextView) view.findViewById(R.id.lock_notification);
        ViewGroup container = (ViewGroup) view.findViewById(R.id.container);

        // Hidden track, circle points on a 3×3 grid, and spacing set to twice the margin
        // dimension.
        patternView = new PatternView.Builder(getActivity())
                .setPointPattern(CirclePointPattern.class)
                .setGridSize(3)
                .setTrackHidden(true)
                .setButtonSize(getResources().getDimensionPixelOffset(R.dimen.lock_button_size))
                .setButtonSpacing(getResources().getDimensionPixelOffset(R.dimen.lock_button_margin_spacing) * 2)
                .setColors(getResources().getColor(R.color.lock_password_normal),
                        getResources().getColor(R.color.lock_password_select),
                        getResources().getColor(R.color.lock_password_error),
                        getResources().getColor(R.color.lock_password_bg)).build();
        patternView.setOnChangedListener(changedListener);
        container.addView(patternView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setNotification("");
        return view;
    }

    @Override
    protected void resetInput() {
        // Needs createLockView first, since patternView is null before that.
        patternView.clearPattern();
    }

    @Override
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void setNotification(String text) {
        notificationView.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
        notificationView.setText(text);
    }

    /**
     * Posted after a refused pattern; clears the drawn points on the view's thread.
     */
    Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };
}

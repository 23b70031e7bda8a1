/*
 * A four-digit PIN entry screen on top of LockFragment. createLockView inflates the layout,
 * attaches one shared listener to the ten digit buttons and another to the delete button, and
 * collects four indicator views. Each digit tap appends to inputDigits and repaints the
 * indicators. When the list fills, the joined digits go to onInputFinished, and a false result
 * sets hasError and shakes the indicator area. After an error, the next key of either kind clears
 * the entry first, and setNotification needs createLockView to have run because notificationView
 * is assigned only there.
 */
package com.cybezo.security.lock.numberlock;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.security.lock.LockFragment;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

public class NumberLockFragment extends LockFragment {
    /**
     * One string per tapped digit, in tap order; the digit listener stops adding once its size
     * equals the number of indicators.
     */
    ArrayList<String> inputDigits = new ArrayList<>();
    View checkedTipsArea;
    private TextView titleView;
    private TextView notificationView;
    private ArrayList<View> indicatorViews = new ArrayList<>();
    /**
     * Set by shakeError and cleared by the next digit or delete tap, which also wipes the refused
     * entry.
     */
    boolean hasError;
    private View.OnClickListener digitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A refused code stays visible until the next key; this tap clears it and then counts
            // as the first digit of a new entry.
            if (hasError) {
                hasError = false;
                resetInput();
            }
            // With four indicators a fifth tap is ignored, and an accepted full entry stays as it
            // is until resetInput runs.
            if (inputDigits.size() >= indicatorViews.size()) {
                return;
            }
            // Only the ten digit buttons get this listener, so each id here matches a case in
            // digitForId.
            inputDigits.add(digitForId(v.getId()));
            refreshIndicators();
            // The fourth digit finishes the entry; a refused one shakes.
            if (inputDigits.size() == indicatorViews.size() && !onInputFinished(getInputText())) {
                shakeError();
            }
        }
    };
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Delete after an error clears the whole entry and returns, so it does not also remove
            // a digit from the emptied list.
            if (hasError) {
                hasError = false;
                resetInput();
                return;
            }
            if (inputDigits.isEmpty()) {
                return;
            }
            inputDigits.remove(inputDigits.size() - 1);
            refreshIndicators();
        }
    };

    private String digitForId(int id) {
        switch (id) {
            case R.id.tv_0:
                return "0";
            case R.id.tv_1:
                return "1";
            case R.id.tv_2:
                return "2";
            case R.id.tv_3:
                return "3";
            case R.id.tv_4:
                return "4";
            case R.id.tv_5:
                return "5";
            case R.id.tv_6:
                return "6";
            case R.id.tv_7:
                return "7";
            case R.id.tv_8:
                return "8";
            case R.id.tv_9:
                return "9";
            default:
                return null;
        }
    }

    /**
     * Joins the digits in tap order, so taps 2, 5, 8, 0 give "2580".
     */
    final String getInputText() {
        StringBuilder builder = new StringBuilder();
        for (String digit : inputDigits) {
            builder.append(digit);
        }
        return builder.toString();
    }

    final void refreshIndicators() {
        View indicator;
        for (int i = 0; i < indicatorViews.size(); i++) {
            indicator = indicatorViews.get(i);
            // The test means i >= size: with two digits, indicators 0 and 1 show pressed and 2 and
            // 3 show normal; with no digits, size - 1 is -1 and all show normal.
            if (i > inputDigits.size() - 1)
                indicator.setBackgroundResource(R.drawable.lock_number_bg_normal);
            else
                indicator.setBackgroundResource(R.drawable.lock_number_bg_pressed);
        }
    }

    // Shakes the indicator row to signal a wrong code
    final void shakeError() {

        // Set before the animation starts, so a key pressed during the shake already resets the
        // entry.
        hasError = true;

        // The 15 dp amplitude is converted to pixels for this device; the end listener does
        // nothing, so the entry is not cleared when the shake finishes.
        CybezoAnimationUtils.shakeView(checkedTipsArea, SystemHelper.dpToPx(getContext(), 15.0F), 6, 500L, new CybezoAnimationUtils.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
            }
        });
    }

    @Override
    protected View createLockView(Context context) {
        // Cleared first so a rebuilt view does not keep the old indicators; resetInput then runs
        // while the list is empty and only clears the digits.
        indicatorViews.clear();
        resetInput();
        View view = LayoutInflater.from(context).inflate(R.layout.lock_number_view, null);

        checkedTipsArea = view.findViewById(R.id.area_checked_tips);

        view.findViewById(R.id.tv_0).setOnClickListener(digitClickListener);
        view.findViewById(R.id.tv_1).setOnClickListener(digitClickListener);
        view.findViewById(R.id.tv_2).setOnClickListener(digitClickListener);
        view.findViewById(R.id.tv_3).setOnClickListener(digitClickListener);
        view.findViewById(R.id.tv_4).setOnClickListener(digitClickListener);
        view.findViewById(R.id.tv_5).setOnClickListener(digitClickListener);
        view.findViewById(R.id.tv_6).setOnClickListener(digitClickListener);
        view.findViewById(R.id.tv_7).setOnClickListener(digitClickListener);
        view.findViewById(R.id.tv_8).setOnClickListener(digitClickListener);
        view.findViewById(R.id.tv_9).setOnClickListener(digitClickListener);
        view.findViewById(R.id.tv_delete).setOnClickListener(deleteClickListener);

        // List order sets fill order: the indicator at index i lights once more than i digits are
        // entered.
        indicatorViews.add(view.findViewById(R.id.tip_checked_1));
        indicatorViews.add(view.findViewById(R.id.tip_checked_2));
        indicatorViews.add(view.findViewById(R.id.tip_checked_3));
        indicatorViews.add(view.findViewById(R.id.tip_checked_4));

        notificationView = (TextView) view.findViewById(R.id.lock_notification);
        titleView = (TextView) view.findViewById(R.id.lock_title);

        setNotification("");

        return view;
    }

    @Override
    protected void resetInput() {
        inputDigits.clear();
        refreshIndicators();
    }

    @Override
    public void setTitle(String title) {
        // titleView is null until createLockView runs, and a title set earlier is dropped.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void setNotification(String text) {
        // INVISIBLE rather than GONE keeps the notification's space in the layout, so an empty
        // text does not shift the keypad.
        notificationView.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
        notificationView.setText(text);
    }
}

/*
 * A horizontal row: a text view that takes the spare width, then a clear button. The shown text is
 * the only state. setDate, setText and clearDate write it, and a tap on the date parses it back
 * through shownDate to hand year, month and day to the listener. The field itself changes only
 * through these setters, not through the listener call.
 */
package com.cybezo.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date field ("yyyy-MM-dd") with a clear button. Tapping the date asks the listener for a new
 * one (with the date shown, or today); the clear button empties it and tells the listener.
 */
public class DateTimeSet extends LinearLayout {
    /**
     * Both setText(long) and setDate write this shape, and shownDate parses it back.
     */
    private static final String PATTERN = "yyyy-MM-dd";
    private final TextView dateView;
    private final ImageView clearView;
    private OnDateTimeChangedListener listener;

    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(int year, int month, int day);

        void onDateTimeCleared();
    }

    public DateTimeSet(Context context) {
        this(context, null);
    }

    public DateTimeSet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        dateView = new TextView(context);
        // A width of 0 with weight 1 gives the date all the space the clear button leaves.
        addView(dateView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        clearView = new ImageView(context);
        clearView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(clearView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        dateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (listener != null) {
                    // month is 1 to 12
                    Calendar date = shownDate();
                    // Calendar.MONTH counts from 0, so March (2) is passed as 3.
                    listener.onDateTimeChanged(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
                }
            }
        });
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing comes first, so getText already returns an empty string inside
                // onDateTimeCleared.
                clearDate();
                if (listener != null) {
                    listener.onDateTimeCleared();
                }
            }
        });
        // The field starts empty, with the clear button hidden.
        clearDate();
    }

    public void setOnDateTimeChangedListener(OnDateTimeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * month is 1 to 12.
     */
    public void setDate(int year, int month, int day) {
        // Locale.US keeps ASCII digits, so shownDate can parse the result. Month 3 and day 5
        // become "-03-05".
        setText(String.format(Locale.US, "%04d-%02d-%02d", year, month, day));
    }

    public void setText(long millis) {
        setText(new SimpleDateFormat(PATTERN, Locale.US).format(millis));
    }

    /**
     * Any string is shown. One that does not match PATTERN makes a later tap fall back to today.
     */
    public void setText(String date) {
        dateView.setText(date);
        dateView.setEnabled(true);
        clearView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a label instead of a date; the field can then be neither picked nor cleared.
     */
    public void setDisplayText(String text) {
        dateView.setText(text);
        // A disabled TextView gets no clicks, so the listener is not asked for a date.
        dateView.setEnabled(false);
        clearView.setVisibility(View.GONE);
    }

    public void clearDate() {
        // An empty text makes shownDate's parse fail, so a tap starts from today.
        dateView.setText("");
        dateView.setEnabled(true);
        clearView.setVisibility(View.GONE);
    }

    public String getText() {
        return dateView.getText().toString();
    }

    private Calendar shownDate() {
        // Starts at the current time and is overwritten only when the shown text parses.
        Calendar date = Calendar.getInstance();
        try {
            date.setTime(new SimpleDateFormat(PATTERN, Locale.US).parse(getText()));
        } catch (ParseException e) {
            // no date shown: today
        }
        return date;
    }
}

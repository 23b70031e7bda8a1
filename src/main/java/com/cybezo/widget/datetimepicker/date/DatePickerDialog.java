package com.cybezo.widget.datetimepicker.date;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date picker in a DialogFragment (the platform's picker dialog inside). Months given and
 * reported are 0 to 11, except setMinDate's, which is 1 to 12.
 */
public class DatePickerDialog extends DialogFragment {
    /**
     * Earliest selectable day for every picker opened afterwards; null for none.
     */
    private static Calendar minDate;
    private OnDateSetListener listener;
    private int year, month, day;
    private int minYear = 1900, maxYear = 2100;

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * vibrate is the picker's haptic feedback, which the platform picker decides for itself.
     */
    public static DatePickerDialog newInstance(Context context, OnDateSetListener listener, int year, int month, int day, boolean vibrate) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = month;
        dialog.day = day;
        return dialog;
    }

    public void setYearRange(int minYear, int maxYear) {
        this.minYear = minYear;
        this.maxYear = maxYear;
    }

    public static void setMinDate(int year, int month, int day) {
        minDate = Calendar.getInstance();
        minDate.clear();
        minDate.set(year, month - 1, day);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt after the screen turned, without the listener: it closes rather than drop the
        // chosen date.
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (listener != null) {
                    listener.onDateSet(DatePickerDialog.this, year, monthOfYear, dayOfMonth);
                }
            }
        }, year, month, day);
        Calendar min = Calendar.getInstance();
        min.clear();
        min.set(minYear, Calendar.JANUARY, 1);
        if (minDate != null && minDate.after(min)) {
            min = minDate;
        }
        Calendar max = Calendar.getInstance();
        max.clear();
        max.set(maxYear, Calendar.DECEMBER, 31);
        dialog.getDatePicker().setMinDate(min.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(max.getTimeInMillis());
        return dialog;
    }
}

package com.cybezo.review;

import com.cybezo.baseutils.TimeUtils;
import com.cybezo.widget.datetimepicker.date.DatePickerDialog;
import com.cybezo.widget.datetimepicker.date.DatePickerDialog.OnDateSetListener;

import org.joda.time.DateTime;

/**
 * Writes the picked date into reviewInfo as the due date.
 */
class EditReviewActivity$EditReviewHolder$3 implements OnDateSetListener {

    final EditReviewActivity$EditReviewHolder holder;

    EditReviewActivity$EditReviewHolder$3(EditReviewActivity$EditReviewHolder holder_) {
        holder = holder_;
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // The due time is 23:59 local time on the picked day, so the review stays open for that
        // whole day. monthOfYear is 0 to 11 here.
        DateTime date = new DateTime(year, monthOfYear + 1, dayOfMonth, 23, 59);
        // Picking the date already shown changes nothing and does not re-check the save state.
        if (!holder.dueDateSet.getText().equals(date.toString(TimeUtils.getDatePattern()))) {
            // Milliseconds are turned into the seconds stored in due_time; for example
            // 1,700,000,000,000 ms becomes 1,700,000,000 s.
            holder.activity.reviewInfo.due_time = date.getMillis() / 1000L;
            holder.activity.refreshSaveState();
            holder.dueDateSet.setDate(year, monthOfYear + 1, dayOfMonth);
        }
    }
}

package com.cybezo.review;

import com.cybezo.utils.SystemHelper;
import com.cybezo.widget.view.DateTimeSet;

/**
 * Connects the due-date field to reviewInfo and to the date picker.
 */
class EditReviewActivity$EditReviewHolder$1 implements DateTimeSet.OnDateTimeChangedListener {

    final EditReviewActivity$EditReviewHolder holder;
    final EditReviewActivity activity;

    EditReviewActivity$EditReviewHolder$1(EditReviewActivity$EditReviewHolder holder_, EditReviewActivity activity_) {
        holder = holder_;
        activity = activity_;
    }

    @Override
    public void onDateTimeCleared() {
        // Clearing the date stores 0, which means no due date, and re-checks whether there is
        // anything to save.
        holder.activity.reviewInfo.due_time = 0L;
        holder.activity.refreshSaveState();
    }

    @Override
    public void onDateTimeChanged(int year, int monthOfYear, int dayOfMonth) {
        // The keyboard is hidden so it does not cover the picker. The date arguments are ignored
        // and the picker chooses the date.
        SystemHelper.hideSoftInput(holder.dueDateSet);
        holder.showDatePicker();
    }
}

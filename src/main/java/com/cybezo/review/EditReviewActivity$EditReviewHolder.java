package com.cybezo.review;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.utils.Utils;
import com.cybezo.widget.datetimepicker.date.DatePickerDialog;
import com.cybezo.widget.view.DateTimeSet;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;

/**
 * Binds the due-date and complete-review views of the edit screen to the review data.
 */
class EditReviewActivity$EditReviewHolder {

    final EditReviewActivity activity;
    private Context context;
    public TextView completedView;
    public LinearLayout endReviewLayout;
    public DateTimeSet dueDateSet;

    public EditReviewActivity$EditReviewHolder(EditReviewActivity activity_, Context context, View view) {
        activity = activity_;
        this.context = context;
        completedView = (TextView) activity_.findViewById(R.id.tv_completed);
        endReviewLayout = (LinearLayout) activity_.findViewById(R.id.end_review);
        dueDateSet = (DateTimeSet) activity_.findViewById(R.id.dateset);
        dueDateSet.setOnDateTimeChangedListener(new EditReviewActivity$EditReviewHolder$1(this, activity_));
    }

    /**
     * The picker opens on the stored due date when it is still in the future, otherwise on today.
     * Dates before today cannot be picked.
     */
    public void showDatePicker() {
        DateTime minDate = DateTime.now();
        DateTime currentDate = DateTime.now();
        // due_time is stored in seconds
        if (activity.reviewInfo.due_time > 0L && !Utils.isExpired(Utils.toMillis(activity.reviewInfo.due_time))) {
            currentDate = new DateTime(activity.reviewInfo.due_time * 1000L);
        }
        activity.dueDatePicker = DatePickerDialog.newInstance(context, new EditReviewActivity$EditReviewHolder$3(this),
                currentDate.getYear(), currentDate.getMonthOfYear() - 1, currentDate.getDayOfMonth(), false);
        // Years from the current one up to 100 years ahead can be chosen.
        activity.dueDatePicker.setYearRange(minDate.getYear(), minDate.getYear() + 100);
        // setMinDate is static and takes Joda's month from 1 to 12, unlike the instance call
        // above.
        DatePickerDialog.setMinDate(minDate.getYear(), minDate.getMonthOfYear(), minDate.getDayOfMonth());
        activity.dueDatePicker.show(activity.getSupportFragmentManager(), "dataSelected");
    }

    /**
     * Fills the views from the bundle. A due_time of 0 or less means no due date.
     */
    public void bindReviewInfo(DataTypes.ReviewInfoBundle reviewBundle) {
        if (reviewBundle.due_time > 0L) {
            if (activity.isExpired() || activity.isCompleted()) {
                // When the review is closed, the label replaces the date, so the date field cannot
                // be edited.
                dueDateSet.setDisplayText(activity.getString(R.string.expired));
            } else {
                dueDateSet.setText(reviewBundle.due_time * 1000L);
            }
        } else {
            dueDateSet.clearDate();
        }
        DataTypes.BaseItems items = new DataTypes.BaseItems();
        // reviewBundle.items must not be null, or size() throws.
        items.children_count = reviewBundle.items.size();
        items.items = reviewBundle.items;
        ArrayList<Contact> reviewers = new ArrayList<>();
        if (reviewBundle.reviewers != null) {
            reviewers.addAll(Arrays.asList(reviewBundle.reviewers));
        }
        activity.setupAddMemberFragment(reviewers);
        endReviewLayout.setVisibility(View.VISIBLE);
        // The due_time test is true for any value of 0 or more, so in practice only completion
        // decides whether this is clickable.
        if (!activity.isCompleted() && (reviewBundle.due_time > 0L || reviewBundle.due_time == 0L)) {
            endReviewLayout.setOnClickListener(new EditReviewActivity$EditReviewHolder$2(this));
            // Opaque red marks the action as available; -7829368 (0xFF888888) is grey for
            // disabled.
            completedView.setTextColor(-65536);
        } else {
            completedView.setTextColor(-7829368);
        }
    }
}

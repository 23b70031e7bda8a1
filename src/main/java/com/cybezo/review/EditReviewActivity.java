/*
 * Lets the user change a review's due date and reviewer list, or mark the review complete.
 * onCreate clones the passed review info so that edits land on reviewInfo while originalReviewInfo
 * stays the baseline. The baseline is used both to decide whether the save button shows and to
 * compute what is sent to the server. EditReviewHolder binds the due-date view and the reviewer
 * fragment and feeds picker and selection events back into reviewInfo, each followed by
 * refreshSaveState. Saving and completing run as background tasks whose results are posted back to
 * the UI thread, where the loading dialog is dismissed and the activity finishes on success.
 */
package com.cybezo.review;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.baseutils.TimeUtils;
import com.cybezo.contacts.addcontact.common.AddMemberFragment;
import com.cybezo.contacts.addcontact.listener.OnAddMemberClickedListener;
import com.cybezo.contacts.addcontact.listener.OnContactsClickedListener;
import com.cybezo.contacts.addcontact.listener.OnMemberSelectListener;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.ToastType;
import com.cybezo.folderlist.filemenuibar.MenuItemBeen;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.User;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SystemHelper;
import com.cybezo.utils.Utils;
import com.cybezo.widget.datetimepicker.date.DatePickerDialog;
import com.cybezo.widget.datetimepicker.date.DatePickerDialog.OnDateSetListener;
import com.cybezo.widget.view.DateTimeSet;
import com.cybezo.zsyp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Edits the due date and the reviewers of a review, or completes the review.
 */
public class EditReviewActivity extends BaseActivity {

    /**
     * Read from the intent extra "review_id"; it is the id sent with both the save and the
     * complete requests.
     */
    long reviewId;
    /**
     * The working copy that pickers and reviewer selection write into.
     */
    DataTypes.ReviewInfoBundle reviewInfo;
    /**
     * The unedited review as received in the intent. It is never reassigned after onCreate, so it
     * stays the reference for change detection and the reviewer diff.
     */
    private DataTypes.ReviewInfoBundle originalReviewInfo;
    EditReviewHolder holder;
    protected View contentView;
    DatePickerDialog dueDatePicker;
    AddMemberFragment addMemberFragment;

    /**
     * Treats missing review info as completed, so the screen falls back to read-only behaviour
     * instead of enabling edits.
     */
    public boolean isCompleted() {
        return reviewInfo == null || reviewInfo.is_complete;
    }

    /**
     * Like isCompleted, returns true when no review info is loaded.
     */
    public boolean isExpired() {
        return reviewInfo == null || reviewInfo.is_expired;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.edit_review, null);
        setContentView(view);
        contentView = findViewById(R.id.content);
        reviewId = getIntent().getExtras().getLong("review_id");
        // The review info must come in as a Serializable extra under "review_info"; without it the
        // screen cannot work.
        originalReviewInfo = (DataTypes.ReviewInfoBundle) getIntent().getExtras().getSerializable("review_info");
        if (originalReviewInfo == null) {
            // In debug builds a missing bundle just closes the screen; in other builds it throws,
            // so the problem surfaces immediately.
            if (AppDebug.isDebug()) {
                finish();
                return;
            }
            throw new IllegalArgumentException("the review info can not be null");
        }
        // Edits go to the object returned by clone(), while the original remains the comparison
        // baseline.
        reviewInfo = originalReviewInfo.clone();
        holder = new EditReviewHolder(this, this, view);
        // Binding must come after holder creation, because bindReviewInfo also creates the
        // reviewer fragment that saveReviewSettings reads later.
        holder.bindReviewInfo(reviewInfo);
    }

    /**
     * Shows the save button only when at least one reviewer remains and something has changed.
     */
    final void refreshSaveState() {
        if (hasReviewers() && hasReviewChanged()) {
            ActionBarHelperNew.setCloseVisible(this, true);
        } else {
            ActionBarHelperNew.setCloseVisible(this, false);
        }
    }

    /**
     * Reports a change if the due time differs, if the reviewer counts differ, or if any original
     * reviewer is missing from the new list (matched with Contact.equals). Order is ignored: old
     * [A,B] and new [B,A] have equal lengths and every old entry is contained, so the result is
     * false.
     */
    private boolean hasReviewChanged() {
        if (originalReviewInfo != null && reviewInfo != null) {
            if (originalReviewInfo.due_time != reviewInfo.due_time)
                return true;
            if (originalReviewInfo.reviewers == null && reviewInfo.reviewers == null)
                return false;
            if (originalReviewInfo.reviewers == null || reviewInfo.reviewers == null)
                return false;
            if (originalReviewInfo.reviewers.length != reviewInfo.reviewers.length) {
                return true;
            } else {
                List<Contact> oldList = Arrays.asList(originalReviewInfo.reviewers);
                List<Contact> newList = Arrays.asList(reviewInfo.reviewers);
                for (Contact contact : oldList) {
                    if (!newList.contains(contact))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Save is refused unless this is true, so a review always keeps at least one reviewer.
     */
    final boolean hasReviewers() {
        return reviewInfo != null && reviewInfo.reviewers != null && reviewInfo.reviewers.length > 0;
    }


    @Override
    public void onBackPressed() {
        onBackRequested();
    }

    /**
     * Shared by the hardware back key and the toolbar back button, so both ask before discarding
     * unsaved edits.
     */
    final void onBackRequested() {
        if (hasReviewChanged()) {
            showBottomMenu(getString(R.string.cur_edit_not_save_back_or_not), getString(R.string.cancel),
                    new DiscardChangesCallback(this), new MenuItemBeen(getString(R.string.ok)));
        } else {
            finish();
        }
    }

    /**
     * The Bundle passed to the callback is empty; only the click id from the dialog matters.
     */
    final void confirmCompleteReview() {
        showPopDialog(getString(R.string.sure_complete_review), getString(R.string.ok),
                getString(R.string.cancel), new CompleteReviewConfirmCallback(this, new Bundle()));
    }

    /**
     * Created lazily and reused for later saves from this activity.
     */
    private EditReviewInfo reviewInfoTask;

    /**
     * Precondition: addMemberFragment has been set up, which bindReviewInfo does during onCreate.
     */
    public void saveReviewSettings() {
        MessageBoxFactory.showLoadingDialog(this, getString(R.string.updating_review_setting), false);
        // Reviewers are re-read from the fragment at save time so the request matches exactly what
        // the fragment shows.
        reviewInfo.reviewers = toContactArray(addMemberFragment.getAllSelectedMembers());
        Bundle bundle = new Bundle();
        bundle.putLong("review_id", reviewId);
        // The session diffs originalReviewInfo against reviewInfo at construction, so it has to be
        // built after the reviewers line above.
        bundle.putSerializable("edit_session", new EditReviewSession(this, originalReviewInfo, reviewInfo));
        if (reviewInfoTask == null)
            reviewInfoTask = new EditReviewInfo(this);
        TaskBuilder.getInstance().startTask(reviewInfoTask, bundle, false);
    }

    /**
     * Used as the hook to install the title bar with save and back handlers. refreshSaveState runs
     * right away so the save button starts hidden until something changes.
     */
    @Override
    public boolean isCustomToolbar() {
        ActionBarHelperNew.setTitleAndSubtitle(this, getString(R.string.review_edit), getString(R.string.save),
                new SaveClickListener(this), true, new BackClickListener(this));
        refreshSaveState();
        return false;
    }

    /**
     * The fragment is made read-only when the review is expired or completed. It replaces anything
     * already in the R.id.lin_addMember container, so calling this again swaps in a new fragment.
     */
    void setupAddMemberFragment(ArrayList<Contact> contactses) {
        addMemberFragment = new AddMemberFragment();
        Bundle bundle = new Bundle();
        if (isExpired() || isCompleted()) {
            bundle.putBoolean("editable", false);
        } else
            bundle.putBoolean("editable", true);
        bundle.putSerializable("ContactsList", contactses);
        addMemberFragment.setArguments(bundle);
        addMemberFragment.setOnContactsClickedListener(new ReviewerClickListener(this));
        addMemberFragment.setOnAddMemberClickedListener(new AddReviewerListener(this));
        addMemberFragment.setOnMemberSelectListener(new ReviewerSelectListener(this));
        getSupportFragmentManager().beginTransaction().replace(R.id.lin_addMember, addMemberFragment).commit();
    }

    /**
     * Keeps only the members that are Contact instances and drops other User types. A null list
     * gives an empty array, never null. For example, two Contacts and one plain User give an array
     * of length 2.
     */
    Contact[] toContactArray(ArrayList<? extends User> selectedContacts) {
        ArrayList<Contact> contactses = new ArrayList<>();
        if (selectedContacts != null) {
            for (User member : selectedContacts) {
                if (member instanceof Contact) {
                    contactses.add((Contact) member);
                }
            }
        }
        return contactses.toArray(new Contact[contactses.size()]);
    }

    /**
     * Dialog callback for the unsaved-changes prompt. Any result closes the activity and drops the
     * edits, while cancel leaves the screen as it is.
     */
    static class DiscardChangesCallback implements PopDialogCallBack {

        final EditReviewActivity activity;

        DiscardChangesCallback(EditReviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onResult(int clickId, String content) {
            activity.finish();
        }
    }

    static class CompleteReviewConfirmCallback extends SimplePopDialogCallBack {

        final EditReviewActivity activity;

        CompleteReviewConfirmCallback(EditReviewActivity activity, Bundle originData) {
            super(originData);
            this.activity = activity;
        }

        @Override
        public void onResult(int clickId, String content) {
            // Only clickId 1 starts completion. It shows a loading dialog that
            // CompleteReview.CompleteResultRunnable later dismisses.
            if (clickId == 1) {
                Bundle bundle = new Bundle();
                bundle.putLong("review_id", activity.reviewId);
                MessageBoxFactory.showLoading(activity, activity.getString(R.string.updating_review_setting));
                TaskBuilder.getInstance().startTask(new CompleteReview(activity), bundle);
            }
        }
    }

    /**
     * Tapping a reviewer opens that user's detail screen.
     */
    static class ReviewerClickListener implements OnContactsClickedListener {

        final EditReviewActivity activity;

        ReviewerClickListener(EditReviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onContactClicked(User model) {
            CybezoRedirector.openUserDetail(activity, model);
        }
    }

    /**
     * Hands the current contact list to the add-reviewer flow, started from the fragment.
     */
    static class AddReviewerListener implements OnAddMemberClickedListener {

        final EditReviewActivity activity;

        AddReviewerListener(EditReviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAddMembers(ArrayList<Contact> contacts, ArrayList<User> highlightItems) {
            CybezoRedirector.startAddReviewer(activity.addMemberFragment, contacts);
        }
    }

    /**
     * Every selection change is written straight into reviewInfo and re-evaluates the save button,
     * so the button tracks the live selection.
     */
    static class ReviewerSelectListener implements OnMemberSelectListener {

        final EditReviewActivity activity;

        ReviewerSelectListener(EditReviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onMemberSelected(ArrayList<User> selectedUsers) {
            activity.reviewInfo.reviewers = activity.toContactArray(selectedUsers);
            activity.refreshSaveState();
        }
    }

    /**
     * Guards the save action: without a reviewer it shows a toast instead of saving.
     */
    static class SaveClickListener implements View.OnClickListener {

        final EditReviewActivity activity;

        SaveClickListener(EditReviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            if (activity.hasReviewers()) {
                activity.saveReviewSettings();
            } else {
                MessageBoxFactory.showInfoToast(activity, activity.getString(R.string.must_add_one_or_more_reviewer));
            }
        }
    }

    static class BackClickListener implements View.OnClickListener {

        final EditReviewActivity activity;

        BackClickListener(EditReviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.onBackRequested();
        }
    }

    /**
     * Background task that marks the review complete on the server. process runs off the UI
     * thread, and deliverResult posts back to it.
     */
    static class CompleteReview extends BaseProcessable {

        final EditReviewActivity activity;

        CompleteReview(EditReviewActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Object process(Bundle data) {
            return NetworkManager.initInstance(activity).completeReview(data.getLong("review_id"), activity);
        }

        @Override
        protected void deliverResult(Object obj) {
            // If the activity is already finishing, the result is dropped and no UI work is
            // posted.
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new CompleteResultRunnable(this, obj));
            }
        }

        static class CompleteResultRunnable implements Runnable {

            final CompleteReview completeReview;
            final Object result;

            CompleteResultRunnable(CompleteReview completeReview, Object result) {
                this.completeReview = completeReview;
                this.result = result;
            }

            @Override
            public void run() {
                // Dismisses the loading dialog whatever the result. The activity only finishes
                // when the server result casts to Boolean true; otherwise the user stays on the
                // screen.
                MessageBoxFactory.dismissProgressDialog();
                if ((Boolean) result) {
                    completeReview.activity.finish();
                }
            }
        }
    }

    /**
     * Holds the due-date and end-review views and wires their listeners back to the activity. Its
     * view ids are looked up on the activity rather than on the passed view.
     */
    static class EditReviewHolder {

        final EditReviewActivity activity;
        private Context context;
        public TextView completedView;
        public LinearLayout endReviewLayout;
        public DateTimeSet dueDateSet;

        public EditReviewHolder(EditReviewActivity activity, Context context, View view) {
            this.activity = activity;
            this.context = context;
            completedView = (TextView) activity.findViewById(R.id.tv_completed);
            endReviewLayout = (LinearLayout) activity.findViewById(R.id.end_review);
            dueDateSet = (DateTimeSet) activity.findViewById(R.id.dateset);
            dueDateSet.setOnDateTimeChangedListener(new DueDateChangeListener(this, activity));
        }

        /**
         * The earliest selectable date is today. The picker opens on the stored due date only if
         * one is set and not yet expired; otherwise it opens on today. due_time is in seconds, so
         * it is multiplied by 1000 for Joda.
         */
        public void showDatePicker() {
            DateTime minDate = DateTime.now();
            DateTime currentDate = DateTime.now();
            // due_time is stored in seconds
            if (activity.reviewInfo.due_time > 0L && !Utils.isExpired(Utils.toMillis(activity.reviewInfo.due_time))) {
                currentDate = new DateTime(activity.reviewInfo.due_time * 1000L);
            }
            // Joda months are 1-based, while the picker takes a 0-based month, hence the -1.
            activity.dueDatePicker = DatePickerDialog.newInstance(context, new DueDateSetListener(this),
                    currentDate.getYear(), currentDate.getMonthOfYear() - 1, currentDate.getDayOfMonth(), false);
            // The year range runs from this year up to 100 years ahead.
            activity.dueDatePicker.setYearRange(minDate.getYear(), minDate.getYear() + 100);
            DatePickerDialog.setMinDate(minDate.getYear(), minDate.getMonthOfYear(), minDate.getDayOfMonth());
            activity.dueDatePicker.show(activity.getSupportFragmentManager(), "dataSelected");
        }

        /**
         * Called on creation and again after a successful save.
         */
        public void bindReviewInfo(DataTypes.ReviewInfoBundle reviewBundle) {
            // A due_time of zero or less means there is no due date, so the field is cleared. An
            // expired or completed review shows the "expired" text instead of a date.
            if (reviewBundle.due_time > 0L) {
                if (activity.isExpired() || activity.isCompleted()) {
                    dueDateSet.setDisplayText(activity.getString(R.string.expired));
                } else {
                    dueDateSet.setText(reviewBundle.due_time * 1000L);
                }
            } else {
                dueDateSet.clearDate();
            }
            DataTypes.BaseItems items = new DataTypes.BaseItems();
            items.children_count = reviewBundle.items.size();
            items.items = reviewBundle.items;
            ArrayList<Contact> reviewers = new ArrayList<>();
            if (reviewBundle.reviewers != null) {
                reviewers.addAll(Arrays.asList(reviewBundle.reviewers));
            }
            // A fresh list is passed so the fragment does not hold the review's array; a null
            // reviewer array gives an empty list.
            activity.setupAddMemberFragment(reviewers);
            endReviewLayout.setVisibility(View.VISIBLE);
            // The end-review action only gets a click listener when the review is not completed;
            // otherwise it is shown grey and does nothing.
            if (!activity.isCompleted() && (reviewBundle.due_time > 0L || reviewBundle.due_time == 0L)) {
                endReviewLayout.setOnClickListener(new EndReviewClickListener(this));
                // Red marks the action as available; grey marks it disabled.
                completedView.setTextColor(Color.RED);
            } else {
                completedView.setTextColor(Color.GRAY);
            }
        }

        static class DueDateChangeListener implements DateTimeSet.OnDateTimeChangedListener {

            final EditReviewHolder holder;
            final EditReviewActivity activity;

            DueDateChangeListener(EditReviewHolder holder, EditReviewActivity activity) {
                this.holder = holder;
                this.activity = activity;
            }

            /**
             * Clearing the date sets due_time to 0, which the save request sends as
             * "never_expire".
             */
            @Override
            public void onDateTimeCleared() {
                holder.activity.reviewInfo.due_time = 0L;
                holder.activity.refreshSaveState();
            }

            /**
             * The date passed in is ignored; a change only opens the picker, and the chosen value
             * is applied in DueDateSetListener.
             */
            @Override
            public void onDateTimeChanged(int year, int monthOfYear, int dayOfMonth) {
                SystemHelper.hideSoftInput(holder.dueDateSet);
                holder.showDatePicker();
            }
        }

        static class EndReviewClickListener implements View.OnClickListener {

            final EditReviewHolder holder;

            EndReviewClickListener(EditReviewHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onClick(View view) {
                holder.activity.confirmCompleteReview();
            }
        }

        /**
         * Applies a date chosen in the picker to reviewInfo and to the display.
         */
        static class DueDateSetListener implements OnDateSetListener {

            final EditReviewHolder holder;

            DueDateSetListener(EditReviewHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                // The due time is set to 23:59 on the chosen day, and the 0-based picker month is
                // converted to Joda's 1-based month. For example, a picker month of 0 becomes Joda
                // month 1.
                DateTime date = new DateTime(year, monthOfYear + 1, dayOfMonth, 23, 59);
                // The formatted date is compared with the text already shown, so picking the same
                // day again does not count as a change.
                if (!holder.dueDateSet.getText().equals(date.toString(TimeUtils.getDatePattern()))) {
                    // Stored in seconds: millis divided by 1000.
                    holder.activity.reviewInfo.due_time = date.getMillis() / 1000L;
                    holder.activity.refreshSaveState();
                    holder.dueDateSet.setDate(year, monthOfYear + 1, dayOfMonth);
                }
            }
        }
    }

    /**
     * Background task that saves the edit session (due date, added and removed reviewers) with the
     * server. The result is the updated review info, or null after an error.
     */
    static class EditReviewInfo extends BaseProcessable {

        final EditReviewActivity activity;

        EditReviewInfo(EditReviewActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Object process(Bundle data) {
            EditReviewSession session = (EditReviewSession) data.getSerializable("edit_session");
            // A null name means no rename. Null reviewer id arrays mean nothing to add or remove,
            // as EditReviewSession sets them to null when its diff is empty.
            return NetworkManager.initInstance(activity).editReview(data.getLong("review_id"), session.getNewName(),
                    session.getAddedReviewerIds(), session.getRemovedReviewerIds(), session.getDueTimeText(),
                    new SaveErrorHandler(this));
        }

        @Override
        protected void deliverResult(Object result) {
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new SaveResultRunnable(this, result));
            }
        }

        /**
         * Network errors during save are handled here. A validation error shows an "invalid
         * contact" toast and clears the fragment's members; other errors go to the activity's
         * generic handler unless it is finishing. It always returns true.
         */
        static class SaveErrorHandler implements ExceptionHandleCallBack {

            final EditReviewInfo info;

            SaveErrorHandler(EditReviewInfo info) {
                this.info = info;
            }

            @Override
            public boolean handleException(NetworkException networkException) {
                if (networkException != null && networkException.getExceptionType() == NetworkException.NetExcep.action_validation_error) {
                    info.activity.showToast(info.activity.getString(R.string.exception_invalid_contact), ToastType.error);
                    if (info.activity.addMemberFragment != null) {
                        info.activity.addMemberFragment.clearMembers();
                    }
                } else if (!info.activity.isFinishing()) {
                    info.activity.handleException(networkException);
                }
                return true;
            }
        }

        static class SaveResultRunnable implements Runnable {

            final EditReviewInfo info;
            final Object result;

            SaveResultRunnable(EditReviewInfo info, Object result) {
                this.info = info;
                this.result = result;
            }

            @Override
            public void run() {
                // The dialog is dismissed in every case. Only a ReviewInfoBundle result rebinds
                // the views and closes the screen; a null result from an error leaves the screen
                // open with the edits intact.
                MessageBoxFactory.dismissProgressDialog();
                if (result != null && result instanceof DataTypes.ReviewInfoBundle) {
                    info.activity.reviewInfo = (DataTypes.ReviewInfoBundle) result;
                    info.activity.holder.bindReviewInfo(info.activity.reviewInfo);
                    info.activity.finish();
                }
            }
        }
    }

    /**
     * Captures one save request: the old and new review info plus the reviewer ids to add and to
     * remove, computed once at construction.
     */
    static class EditReviewSession implements Serializable {

        Long[] addedReviewerIds;
        Long[] removedReviewerIds;
        final EditReviewActivity activity;
        DataTypes.ReviewInfoBundle oldInfo;
        DataTypes.ReviewInfoBundle newInfo;

        public EditReviewSession(EditReviewActivity activity, DataTypes.ReviewInfoBundle oldInfo,
                DataTypes.ReviewInfoBundle newInfo) {
            this.activity = activity;
            this.oldInfo = oldInfo;
            this.newInfo = newInfo;
            computeReviewerChanges();
        }

        /**
         * Does a set-style diff using Contact.equals. Old [A,B] with new [B,C] gives removed [id
         * of A] and added [id of C]. An empty side of the diff is stored as null rather than an
         * empty array.
         */
        private boolean computeReviewerChanges() {
            ArrayList<Contact> oldList = new ArrayList<>();
            ArrayList<Contact> newList = new ArrayList<>();
            if (oldInfo != null && oldInfo.reviewers != null) {
                oldList.addAll(Arrays.asList(oldInfo.reviewers));
            }
            if (newInfo != null && newInfo.reviewers != null) {
                newList.addAll(Arrays.asList(newInfo.reviewers));
            }
            ArrayList<Long> removeIds = new ArrayList<>();
            ArrayList<Long> addIds = new ArrayList<>();
            for (Contact contact : oldList) {
                if (!newList.contains(contact))
                    removeIds.add(contact.getId());
            }
            for (Contact contact : newList) {
                if (!oldList.contains(contact))
                    addIds.add(contact.getId());
            }

            removedReviewerIds = null;
            if (removeIds.size() > 0) {
                removedReviewerIds = new Long[removeIds.size()];
                removedReviewerIds = removeIds.toArray(removedReviewerIds);
            }

            addedReviewerIds = null;
            if (addIds.size() > 0) {
                addedReviewerIds = new Long[addIds.size()];
                addedReviewerIds = addIds.toArray(addedReviewerIds);
            }
            return false;
        }

        /**
         * Returns the new name only when it is non-null and differs from the old one; otherwise it
         * returns null.
         */
        public String getNewName() {
            if ((newInfo.name != null || oldInfo.name != null) && newInfo.name != null && !newInfo.name.equals(oldInfo.name)) {
                return newInfo.name;
            }
            return null;
        }

        public long getReviewId() {
            return newInfo.id;
        }

        /**
         * A due_time of zero or less is sent as "never_expire". Otherwise the seconds are turned
         * into millis and formatted with the app's date pattern.
         */
        public String getDueTimeText() {
            if (newInfo.due_time <= 0L)
                return "never_expire";
            return new DateTime(newInfo.due_time * 1000L).toString(TimeUtils.getDatePattern());
        }

        public Long[] getAddedReviewerIds() {
            return addedReviewerIds;
        }

        public Long[] getRemovedReviewerIds() {
            return removedReviewerIds;
        }
    }
}

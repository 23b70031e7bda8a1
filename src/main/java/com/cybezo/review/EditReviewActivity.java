package com.cybezo.review;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.contacts.addcontact.common.AddMemberFragment;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.folderlist.filemenuibar.MenuItemBeen;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.User;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.AppDebug;
import com.cybezo.widget.datetimepicker.date.DatePickerDialog;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Edits the due date and the reviewers of a review, or completes the review.
 */
public class EditReviewActivity extends BaseActivity {

    /**
     * Sent with the save and complete requests; onCreate reads it from the "review_id" extra.
     */
    long reviewId;
    DataTypes.ReviewInfoBundle reviewInfo;
    /**
     * Snapshot taken when the screen opened. Edits go to reviewInfo, a clone, so the two can be
     * compared to see whether anything changed.
     */
    private DataTypes.ReviewInfoBundle originalReviewInfo;
    EditReviewActivity$EditReviewHolder holder;
    protected View contentView;
    DatePickerDialog dueDatePicker;
    AddMemberFragment addMemberFragment;

    /**
     * A missing reviewInfo counts as completed, which keeps the screen read-only.
     */
    public boolean isCompleted() {
        return reviewInfo == null || reviewInfo.is_complete;
    }

    /**
     * A missing reviewInfo counts as expired, for the same reason as isCompleted.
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
        // getExtras() must not be null here; an intent with no extras throws.
        reviewId = getIntent().getExtras().getLong("review_id");
        originalReviewInfo = (DataTypes.ReviewInfoBundle) getIntent().getExtras().getSerializable("review_info");
        // In debug builds a missing bundle quietly closes the screen; in other builds it throws.
        if (originalReviewInfo == null) {
            if (AppDebug.isDebug()) {
                finish();
                return;
            }
            throw new IllegalArgumentException("the review info can not be null");
        }
        // Edits go to the clone so that originalReviewInfo keeps the opening state for
        // hasReviewChanged and the edit session.
        reviewInfo = originalReviewInfo.clone();
        holder = new EditReviewActivity$EditReviewHolder(this, this, view);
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
     * A due-time change counts as a change. When either reviewer array is null, reviewers are
     * treated as unchanged.
     */
    private boolean hasReviewChanged() {
        if (originalReviewInfo != null && reviewInfo != null) {
            if (originalReviewInfo.due_time != reviewInfo.due_time)
                return true;
            if (originalReviewInfo.reviewers == null && reviewInfo.reviewers == null)
                return false;
            if (originalReviewInfo.reviewers == null || reviewInfo.reviewers == null)
                return false;
            // With equal lengths, the lists differ if any old contact is absent from the new list.
            // This relies on Contact.equals and does not count duplicates.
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

    final boolean hasReviewers() {
        return reviewInfo != null && reviewInfo.reviewers != null && reviewInfo.reviewers.length > 0;
    }


    @Override
    public void onBackPressed() {
        onBackRequested();
    }

    /**
     * Unsaved edits need confirmation before leaving; with no changes the screen closes at once.
     */
    final void onBackRequested() {
        if (hasReviewChanged()) {
            showBottomMenu(getString(R.string.cur_edit_not_save_back_or_not), getString(R.string.cancel),
                    new EditReviewActivity$1(this), new MenuItemBeen(getString(R.string.ok)));
        } else {
            finish();
        }
    }

    final void confirmCompleteReview() {
        showPopDialog(getString(R.string.sure_complete_review), getString(R.string.ok),
                getString(R.string.cancel), new EditReviewActivity$2(this, new Bundle()));
    }

    private EditReviewActivity$EditReviewInfo reviewInfoTask;

    /**
     * Reviewers are re-read from the fragment before sending, so the request always matches the
     * visible selection.
     */
    public void saveReviewSettings() {
        MessageBoxFactory.showLoadingDialog(this, getString(R.string.updating_review_setting), false);
        reviewInfo.reviewers = toContactArray(addMemberFragment.getAllSelectedMembers());
        Bundle bundle = new Bundle();
        bundle.putLong("review_id", reviewId);
        // The session compares the opening state with the edited state to work out which reviewers
        // were added or removed.
        bundle.putSerializable("edit_session", new EditReviewActivity$EditReviewSession(this, originalReviewInfo, reviewInfo));
        // The task object is created once and reused on later saves.
        if (reviewInfoTask == null)
            reviewInfoTask = new EditReviewActivity$EditReviewInfo(this);
        TaskBuilder.getInstance().startTask(reviewInfoTask, bundle, false);
    }

    @Override
    public boolean isCustomToolbar() {
        ActionBarHelperNew.setTitleAndSubtitle(this, getString(R.string.review_edit), getString(R.string.save),
                new EditReviewActivity$6(this), true, new EditReviewActivity$7(this));
        // The save state is set as soon as the bar exists, so it starts out correct.
        refreshSaveState();
        return false;
    }

    void setupAddMemberFragment(ArrayList<Contact> contactses) {
        addMemberFragment = new AddMemberFragment();
        Bundle bundle = new Bundle();
        // An expired or completed review shows its reviewers read-only.
        if (isExpired() || isCompleted()) {
            bundle.putBoolean("editable", false);
        } else
            bundle.putBoolean("editable", true);
        bundle.putSerializable("ContactsList", contactses);
        addMemberFragment.setArguments(bundle);
        addMemberFragment.setOnContactsClickedListener(new EditReviewActivity$3(this));
        addMemberFragment.setOnAddMemberClickedListener(new EditReviewActivity$4(this));
        addMemberFragment.setOnMemberSelectListener(new EditReviewActivity$5(this));
        getSupportFragmentManager().beginTransaction().replace(R.id.lin_addMember, addMemberFragment).commit();
    }

    /**
     * Keeps only the users that are Contacts and drops the rest. A null list gives an empty array,
     * never null.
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
        Contact[] contacts = contactses.toArray(new Contact[contactses.size()]);
        return contacts;
    }
}

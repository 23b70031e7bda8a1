/*
 * Reads the "ItemLists" items, shows their count as a link to the file list, and hosts an
 * AddMemberFragment that collects reviewers. The toolbar's send action calls sendReview. It builds
 * a SendReviewAction from the two text fields, the picked member ids and a prefixed id for every
 * item, then starts SendReviewTask with it in a Bundle. The task calls the server, and
 * deliverResult either shows the sent state and finishes or just dismisses the loading box.
 */
package com.cybezo.review;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.contacts.addcontact.common.AddMemberFragment;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.JSONItem;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

/**
 * Sends the files passed as "ItemLists" for review, with an optional name and remark, to the
 * reviewers picked in the people picker.
 */
public class RequestReviewActivity extends BaseActivity {
    DataTypes.BaseItems baseItems;
    AddMemberFragment addMemberFragment;
    private EditText nameEdit;
    private EditText descriptionEdit;

    @Override
    public boolean isCustomToolbar() {
        // The send action runs sendReview, and the other action closes the screen without sending.
        ActionBarHelperNew.setTitleAndSubtitle(this, getString(R.string.send_review), getString(R.string.send),
                v -> sendReview(), true, v -> finish());
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_review);
        // The intent must carry "ItemLists", because its children_count and items are read below
        // without a null check.
        baseItems = (DataTypes.BaseItems) getIntent().getSerializableExtra("ItemLists");
        nameEdit = (EditText) findViewById(R.id.review_name);
        descriptionEdit = (EditText) findViewById(R.id.review_description);
        TextView filesView = (TextView) findViewById(R.id.file_count);
        // The count shown comes from children_count, while the ids sent come from items.
        filesView.setText(getString(R.string.check_num_of_all_files, baseItems.children_count));
        filesView.setOnClickListener(v -> CybezoRedirector.startRequestReviewFileList(this, baseItems));
        addMemberFragment = new AddMemberFragment();
        // The reviewer picker returns its result to the fragment, which shows the reviewers.
        addMemberFragment.setOnAddMemberClickedListener((contacts, highlightItems) -> CybezoRedirector.startAddReviewer(addMemberFragment, contacts));
        getSupportFragmentManager().beginTransaction().replace(R.id.lin_addMember, addMemberFragment).commit();
    }

    /**
     * Nothing is sent without a reviewer.
     */
    void sendReview() {
        ArrayList<Long> reviewers = addMemberFragment.getMemberIds();
        if (reviewers.isEmpty()) {
            MessageBoxFactory.showInfoToast(this, getString(R.string.must_add_one_or_more_reviewer));
            return;
        }
        DataTypes.SendReviewAction action = new DataTypes.SendReviewAction();
        // Empty fields go out as empty strings rather than null.
        action.name = nameEdit.getText().toString();
        action.description = descriptionEdit.getText().toString();
        action.reviewers = reviewers;
        action.item_typed_ids = new ArrayList<>();
        for (JSONItem item : baseItems.items) {
            // Each item id gets a "file_" type prefix, so item 42 is sent as "file_42".
            action.item_typed_ids.add("file_" + item.id);
        }
        Bundle bundle = new Bundle();
        // The action travels in the Bundle, and process reads it back under the same key.
        bundle.putSerializable("review_action", action);
        MessageBoxFactory.showLoading(this, getString(R.string.sending));
        TaskBuilder.getInstance().startTask(new SendReviewTask(this), bundle);
    }

    /**
     * It is static, so it reaches the activity only through its own field and holds no implicit
     * outer reference.
     */
    static class SendReviewTask extends BaseProcessable {
        final RequestReviewActivity activity;

        SendReviewTask(RequestReviewActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Object process(Bundle bundle) {
            return NetworkManager.initInstance(activity).sendReviewAction((DataTypes.SendReviewAction) bundle.getSerializable("review_action"), activity);
        }

        @Override
        protected void deliverResult(Object result) {
            if (activity.isFinishing()) {
                return;
            }
            // The screen closes once the sent state has been shown; after an error it stays open.
            if (result != null && ((DataTypes.ReviewResponse) result).success) {
                MessageBoxFactory.showSuccessLoading(activity, activity.getString(R.string.has_been_sent), () -> activity.finish());
            } else {
                // A null or unsuccessful response only removes the loading box, keeping the
                // entered name, remark and reviewers for another try.
                MessageBoxFactory.dismissProgressDialog();
            }
        }
    }
}

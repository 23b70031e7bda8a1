/*
 * Builds a confirmation screen in code for the contact passed under "contact". The delete button
 * asks the server, in a background task, to remove that single user. A loading box is shown before
 * the task starts. When the task returns true, the box is dismissed, the contact is handed back
 * and the activity finishes.
 */
package com.cybezo.contacts.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Contact;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

/**
 * Removes a member from the enterprise. On success the contact goes back as "deleted_contact".
 */
public class ContactDeleteActivity extends BaseActivity {
    /**
     * Set from the intent in onCreate and read by both the message text and the delete task.
     */
    Contact contact;

    @Override
    public boolean isCustomToolbar() {
        ActionBarHelperNew.setTitleWithBack(this, getString(R.string.delete_member), true);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, because contact.getName() below dereferences it.
        contact = (Contact) getIntent().getSerializableExtra("contact");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels for the current screen density, used on all four sides.
        int padding = SystemHelper.dpToPx(this, 16f);
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(this);
        message.setText(getString(R.string.confirm_delete_member, contact.getName()));
        layout.addView(message);
        Button deleteButton = new Button(this);
        deleteButton.setId(R.id.contact_delete);
        deleteButton.setText(R.string.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteContact();
            }
        });
        layout.addView(deleteButton);
        setContentView(layout);
    }

    /**
     * Shows the loading box first, then runs the request off the main thread; deliverResult
     * receives what process returned.
     */
    final void deleteContact() {
        MessageBoxFactory.showLoading(this, getString(R.string.deleting));
        TaskBuilder.getInstance().startTask(new BaseProcessable() {
            @Override
            protected Object process(Bundle params) {
                // Sends an array holding just this contact's id. The returned object is later cast
                // to Boolean.
                return NetworkManager.initInstance(ContactDeleteActivity.this).deleteUsers(new long[]{contact.getId()}, ContactDeleteActivity.this);
            }

            @Override
            protected void deliverResult(Object result) {
                // Only a true result dismisses the loading box, sets RESULT_OK and closes the
                // page.
                if ((Boolean) result) {
                    MessageBoxFactory.dismissProgressDialog();
                    setResult(RESULT_OK, new Intent().putExtra("deleted_contact", contact));
                    finish();
                }
            }
        });
    }
}

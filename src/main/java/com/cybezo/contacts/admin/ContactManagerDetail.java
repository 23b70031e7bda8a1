package com.cybezo.contacts.admin;

import android.content.Intent;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.contacts.detail.ContactDetailActivity;
import com.cybezo.model.user.UserDetail;
import com.cybezo.zsyp.R;

/**
 * Contact details opened from the contacts tab and the organisation browser: where the server
 * allows it (an administrator looking at a member), the contact can also be deleted, which is
 * handed back to the caller as "deleted_contact" under request code 25.
 */
public class ContactManagerDetail extends ContactDetailActivity {

    @Override
    protected void initLayout() {
        // This layout must contain a view with the id contact_delete; both methods below look it
        // up.
        setContentView(R.layout.contact_manager_detail);
        findViewById(R.id.contact_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back in onActivityResult under request code 25.
                CybezoRedirector.startContactDelete(ContactManagerDetail.this, contact);
            }
        });
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        UserDetail detail = fragment.getUserDetail();
        // Hidden unless the details have loaded, the server allows deletion, and the contact is
        // not already deleted.
        boolean deletable = detail != null && detail.isDelete_allowed() && !detail.is_deleted();
        findViewById(R.id.contact_delete).setVisibility(deletable ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the delete result on unchanged and closes, so the caller also receives
        // "deleted_contact".
        if (requestCode == 25 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

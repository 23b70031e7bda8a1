/*
 * Shows the member-selection title on every page type, ignoring pageContent for the title.
 */
package com.cybezo.contacts.addcontact;

import com.cybezo.zsyp.R;

/**
 * 审核添加联系人
 */
public class AddReviewerActivity extends AddContactsActivity {

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.select_member);
    }

}

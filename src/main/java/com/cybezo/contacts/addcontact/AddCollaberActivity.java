/*
 * Picker screen whose titles follow the same page-type mapping as AddContactsActivity; all other
 * behaviour is inherited unchanged.
 */
package com.cybezo.contacts.addcontact;

import com.cybezo.zsyp.R;

public class AddCollaberActivity extends AddContactsActivity {

    @Override
    protected String getTitleForType(String type) {
        String title = getString(R.string.select_member);
        if (type.equals("containDepartment")) {
            title = getString(R.string.select_department);
        } else if (type.equals("containGroup")) {
            title = getString(R.string.select_group);
        }
        return title;
    }
}

/*
 * Forwards a contact row's checkbox toggles to the adapter's contact selected listener, reporting
 * the row view, the contact the holder is bound to now, its position and the new checked state.
 */
package com.cybezo.contacts.departmentlist;

import android.view.View;
import android.widget.CompoundButton;

import com.cybezo.model.Contact;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
    final DepartmentContactHolder holder;
    final DepartmentContactListAdapter adapter;
    final View view;

    CheckedChangeListener(DepartmentContactHolder holder, DepartmentContactListAdapter adapter, View view) {
        this.holder = holder;
        this.adapter = adapter;
        this.view = view;

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The listener and the contact are read when the event fires, so a recycled holder reports
        // what it was last bound to; users that are not Contacts are ignored.
        if (holder.adapter.contactSelectedListener != null) {
            if (holder.user instanceof Contact) {
                holder.adapter.contactSelectedListener.onItemSelected(view, (Contact) holder.user, holder.position, isChecked);
            }
        }
    }
}

/*
 * Forwards a click on a contact row to the adapter's contact click listener, passing the clicked
 * view, the contact the holder is bound to now and its position.
 */
package com.cybezo.contacts.departmentlist;

import android.view.View;

import com.cybezo.model.Contact;

class ContactClickListener implements View.OnClickListener{
    final DepartmentContactHolder holder;
    final DepartmentContactListAdapter adapter;

    ContactClickListener(DepartmentContactHolder holder, DepartmentContactListAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (holder.adapter.contactClickListener != null) {
            // Nothing is reported when the bound user is not a Contact.
            if (holder.user instanceof Contact) {
                holder.adapter.contactClickListener.onItemClick(v, (Contact) holder.user, holder.position);
            }
        }
    }
}

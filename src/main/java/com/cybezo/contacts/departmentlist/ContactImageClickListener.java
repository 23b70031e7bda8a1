/*
 * Routes a click on a contact's image to the adapter's contact click listener; the contact holder
 * installs it only for checkable lists that have a selected listener.
 */
package com.cybezo.contacts.departmentlist;

import android.view.View;

import com.cybezo.model.Contact;

class ContactImageClickListener implements View.OnClickListener{
    final DepartmentContactHolder holder;
    final DepartmentContactListAdapter adapter;
    final View view;

    ContactImageClickListener(DepartmentContactHolder holder, DepartmentContactListAdapter adapter, View view) {
        this.holder = holder;
        this.adapter = adapter;
        this.view = view;
    }


    @Override
    public void onClick(View v) {
        if (holder.adapter.contactClickListener != null) {
            if (holder.user instanceof Contact) {
                // Passes the row view captured at construction rather than the clicked view v.
                holder.adapter.contactClickListener.onItemClick(view, (Contact) holder.user, holder.position);
            }
        }
    }
}

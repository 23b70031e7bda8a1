/*
 * Makes a tap anywhere on a checkable contact row flip that row's checkbox.
 */
package com.cybezo.contacts.departmentlist;

import android.view.View;

class ContactRowClickListener implements View.OnClickListener{
    final DepartmentContactHolder holder;
    final DepartmentContactListAdapter adapter;

    ContactRowClickListener(DepartmentContactHolder holder, DepartmentContactListAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Inverts the current state, so two taps leave the checkbox as it was.
        holder.checkBox.setChecked(!holder.checkBox.isChecked());
    }
}

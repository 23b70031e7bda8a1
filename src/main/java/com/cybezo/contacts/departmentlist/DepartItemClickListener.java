/*
 * Sends a click on a department row to the adapter's department click listener, with the
 * department and position the holder was last bound to, and does nothing when no listener is set.
 */
package com.cybezo.contacts.departmentlist;

import android.view.View;

class DepartItemClickListener implements View.OnClickListener{
    final DepartItemHolder holder;
    final DepartmentContactListAdapter adapter;

    DepartItemClickListener(DepartItemHolder holder, DepartmentContactListAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (holder.adapter.departmentClickListener != null) {
            holder.adapter.departmentClickListener.onItemClick(v, holder.department, holder.position);
        }
    }
}

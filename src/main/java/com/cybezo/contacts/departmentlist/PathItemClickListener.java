/*
 * Holds one breadcrumb's department and index and reports a tap on it to the title holder's item
 * click listener. The listener is read at tap time, so one set after showPath still receives the
 * tap.
 */
package com.cybezo.contacts.departmentlist;

import android.view.View;

import com.cybezo.model.department.Department;

class PathItemClickListener implements View.OnClickListener {
    final DepartmentPathTitleHolder holder;
    final Department department;
    final int position;

    PathItemClickListener(DepartmentPathTitleHolder holder, Department department, int position) {
        this.holder = holder;
        this.department = department;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (holder.itemClickListener != null) {
            holder.itemClickListener.onItemClick(v, department, position);
        }
    }
}

/*
 * Caches the name and count views of one department row and attaches its click handler once. The
 * adapter rebinds it to a new department and position each time it reuses the row.
 */
package com.cybezo.contacts.departmentlist;

import android.view.View;
import android.widget.TextView;

import com.cybezo.model.department.Department;
import com.cybezo.zsyp.R;

/**
 * 部门列表项目持有者
 */
class DepartItemHolder {
    private TextView nameView;
    private TextView countView;
    Department department;
    int position;
    final DepartmentContactListAdapter adapter;

    public DepartItemHolder(DepartmentContactListAdapter adapter, View item) {
        this.adapter = adapter;
        nameView = (TextView) item.findViewById(R.id.depart_name);
        countView = (TextView) item.findViewById(R.id.depart_count);
        item.setOnClickListener(new DepartItemClickListener(this, adapter));
    }

    /**
     * Stores the department and position that DepartItemClickListener reads at click time.
     */
    public void bind(Department department, int position) {
        this.department = department;
        nameView.setText(department.getUser_count() + "");
        nameView.setText(department.getName());
        countView.setText(department.getUser_count() + "");
        this.position = position;
    }
}

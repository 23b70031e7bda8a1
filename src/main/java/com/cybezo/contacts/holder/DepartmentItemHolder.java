/*
 * Wraps a DepartmentItem row. bindDepartment records the department and passes its name, user
 * count and child count to the view. The setters forward checked state and click listeners to the
 * whole row, its name or its thumbnail. The public department field holds the last bound
 * department.
 */
package com.cybezo.contacts.holder;

import android.content.Context;
import android.view.View;

import com.cybezo.contacts.DepartmentItem;
import com.cybezo.model.department.Department;
import com.cybezo.zsyp.R;

/**
 * One department row of a flat list; the row view is a DepartmentItem (layout department_item).
 */
public class DepartmentItemHolder {
    public Department department;
    protected DepartmentItem itemView;

    public DepartmentItemHolder(Context context, View view) {
        // The view must be a DepartmentItem, or this cast throws.
        this.itemView = (DepartmentItem) view;
    }

    /**
     * A flat list has no indent.
     */
    public void bindDepartment(Department department) {
        this.department = department;
        itemView.bindData(department.getName(), department.getUser_count(), department.getChildrenCount(), 0);
    }

    public void setChecked(boolean checked) {
        itemView.setChecked(checked);
    }

    public void setNameClickListener(View.OnClickListener listener) {
        itemView.setOnGroupNameClickedListener(listener);
    }

    public void setImageClickListener(View.OnClickListener listener) {
        // The group_thumb child is looked up on every call.
        itemView.findViewById(R.id.group_thumb).setOnClickListener(listener);
    }

    public void setLayoutClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }
}

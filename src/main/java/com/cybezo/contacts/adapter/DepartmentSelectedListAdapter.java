/*
 * Flat adapter for choosing departments. The list comes from setDepartments, and the chosen
 * departments are kept in selectedDepartments keyed by id. Rows are department_item views with a
 * DepartmentItemHolder in the tag. getView binds each department, runs the onItemBound hook, then
 * sets the checkbox from the selection. Selection can be flipped from a row view or from a
 * Department, and both paths report through onSelectionChanged.
 */
package com.cybezo.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cybezo.contacts.holder.DepartmentItemHolder;
import com.cybezo.model.department.Department;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 部门列表
 */
public class DepartmentSelectedListAdapter extends BaseAdapter {

    /**
     * Null until setDepartments is called; getCount copes with that, but getDepartment, getItemId
     * and getView index it directly.
     */
    public ArrayList<Department> departments = null;
    protected Map<Long, Department> selectedDepartments = new HashMap<Long, Department>();
    protected Context context;

    public DepartmentSelectedListAdapter(Context context) {
        this.context = context;
    }

    public Department getDepartment(int position) {
        return departments.get(position);
    }

    public ArrayList<Department> getSelectedDepartments() {
        ArrayList<Department> results = new ArrayList<Department>();
        results.addAll(selectedDepartments.values());
        return results;
    }

    protected void onItemBound(DepartmentItemHolder holder, Department dept) {
    }

    /**
     * Reads the department from the row's holder and updates that checkbox in place without
     * refreshing the list; a view with no holder tag is ignored.
     */
    public void toggleSelection(View itemView) {
        DepartmentItemHolder tag = (DepartmentItemHolder) itemView.getTag();
        if (tag != null) {
            boolean exists;
            long id = tag.department.getId();
            if (exists = selectedDepartments.containsKey(id)) {
                tag.setChecked(false);
                selectedDepartments.remove(id);
            } else {
                tag.setChecked(true);
                selectedDepartments.put(id, tag.department);
            }
            // Passes true when the department was already selected and has just been removed,
            // matching the deselected parameter.
            onSelectionChanged(exists);
        }
    }

    /**
     * Same toggle as toggleSelection, but for a Department object and refreshing all rows instead
     * of one holder; null is ignored.
     */
    public void toggleDepartment(Department dept) {
        if (dept != null) {
            boolean exists;
            long id = dept.getId();
            if (exists = selectedDepartments.containsKey(id)) {
                selectedDepartments.remove(id);
            } else {
                selectedDepartments.put(id, dept);
            }
            notifyDataSetChanged();
            onSelectionChanged(exists);
        }

    }

    public void setDepartments(ArrayList<Department> depts) {
        this.departments = depts;
        notifyDataSetChanged();
    }

    /**
     * Replaces the selection; a repeated id keeps the last department, and the list must not be
     * null.
     */
    public void setSelectedDepartments(List<Department> deps) {
        selectedDepartments.clear();
        for (int i = 0; i < deps.size(); i++) {
            Department dept = deps.get(i);
            selectedDepartments.put(dept.getId(), dept);
        }
        notifyDataSetChanged();
    }

    protected void onSelectionChanged(boolean deselected) {
    }

    @Override
    public int getCount() {
        return (departments != null) ? departments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getDepartment(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the departments themselves, not from positions.
        return departments.get(position).getId();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.department_item, null);

        DepartmentItemHolder holder = (DepartmentItemHolder) convertView.getTag();
        if (holder == null) {
            holder = new DepartmentItemHolder(context, convertView);
            convertView.setTag(holder);
        }


        Department department = departments.get(position);
        holder.bindDepartment(department);
        onItemBound(holder, department);
        // Applied after onItemBound, so the checkbox ends up matching selectedDepartments even if
        // the hook changed it.
        holder.setChecked(selectedDepartments.containsKey(department.getId()));

        return convertView;
    }
}

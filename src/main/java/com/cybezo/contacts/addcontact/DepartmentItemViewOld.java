/*
 * Vertical layout that keeps one checkbox row per department and applies tree-wide check rules to
 * them. Rows live in itemViews, each tagged with its department id as a Long, and department is
 * the root used to look up any node with getDepartment. Checking or unchecking walks the tree
 * through children or parent_id and updates every matching row.
 */
package com.cybezo.contacts.addcontact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cybezo.model.department.Department;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

/**
 * 部门ItemView
 */
public class DepartmentItemViewOld extends LinearLayout {
    private ArrayList<RelativeLayout> itemViews = new ArrayList<>();

    private Department department;

    public DepartmentItemViewOld(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DepartmentItemViewOld(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        setOrientation(VERTICAL);
    }

    /**
     * Stops at a checked node without visiting its children, so a fully checked branch yields only
     * its top id. Example: root 1 unchecked, child 2 checked, and child 3 unchecked with a checked
     * child 4 gives [2, 4].
     */
    public void collectDepartmentIds(long id, ArrayList<Long> ids) {
        if (isItemChecked(id)) {
            ids.add(id);
        } else {
            Department d = department.getDepartment(id);
            if (d.getChildren() != null) {
                for (Department child : d.getChildren())
                    collectDepartmentIds(child.getId(), ids);
            }
        }
    }

    public void setItemChecked(long id, boolean isChecked) {
        for (View view : itemViews) {
            // Every row's tag must be a non-null Long. All rows with the id are updated here,
            // while isItemChecked answers from the first match and gives false when none match.
            if (id == (Long) view.getTag()) {
                CheckBox ck = (CheckBox) view.findViewById(R.id.group_check);
                ck.setChecked(isChecked);
            }
        }
    }

    public boolean isItemChecked(long id) {
        for (View view : itemViews) {
            if (id == (Long) view.getTag()) {
                CheckBox ck = (CheckBox) view.findViewById(R.id.group_check);
                return ck.isChecked();
            }
        }
        return false;
    }

    public ArrayList<Long> getSelectedDepartmentList() {
        // Returns null, not an empty list, when no root department is set.
        ArrayList<Long> ids = null;
        if (department != null) {
            ids = new ArrayList<>();
            collectDepartmentIds(department.getId(), ids);
        }
        return ids;
    }

    public void setChecked(long id) {
        Department d = department.getDepartment(id);
        setItemChecked(id, true);
        if (d.getChildren() != null) {
            for (Department child : d.getChildren()) {
                setChecked(child.getId());
            }
        }
    }

    public void setChildenUnChecked(long id) {
        Department d = department.getDepartment(id);
        setItemChecked(id, false);
        if (d != null && d.getChildren() != null) {
            for (Department child : d.getChildren()) {
                if (child.getChildren() != null) {
                    setChildenUnChecked(child.getId());
                } else {
                    setItemChecked(child.getId(), false);
                }

            }
        }
    }

    public void setParentUnChecked(long id) {
        // Climbs through parent_id, unchecking each ancestor, and ends at the root id or at an id
        // getDepartment cannot find.
        if (id == department.getId()) {
            setItemChecked(id, false);
        } else {
            Department d = department.getDepartment(id);
            if (d != null) {
                setItemChecked(d.getId(), false);
                setParentUnChecked(d.getParent_id());
            }
        }
    }

}

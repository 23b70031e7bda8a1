/*
 * Supplies the view for one department node in a tree list, showing its name, user count and child
 * count, and reflects the node's expanded state on that view.
 */
package com.cybezo.contacts.departmentlist;

import android.content.Context;
import android.view.View;

import com.cybezo.contacts.DepartmentItem;
import com.cybezo.model.department.Department;
import com.cybezo.widget.treelist.model.BaseNodeViewHolder;
import com.cybezo.widget.treelist.model.TreeNode;

/**
 * 树型部门列表Node holder
 */

public class IconTreeItemHolder extends BaseNodeViewHolder<Department> {
    public DepartmentItem departmentItem;
    public IconTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, Department data) {
        departmentItem = new DepartmentItem(context);
        // Passes one less than the node level, so a level-1 node gets 0.
        departmentItem.bindData(data.getName(),data.getUser_count(), data.getChildrenCount(), node.getLevel() - 1);
        return departmentItem;
    }



    @Override
    public void toggle(boolean active) {
        // Acts on the view from the latest createNodeView call, so that call must come first.
        departmentItem.setExpanded(active);
    }
}

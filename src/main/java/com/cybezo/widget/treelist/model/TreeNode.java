package com.cybezo.widget.treelist.model;

import java.util.ArrayList;

/**
 * A node of a tree shown by AndroidTreeView: a value and its child nodes. The root made by root()
 * is not shown; its children are level 1.
 */
public class TreeNode {
    private final Object value;
    private TreeNode parent;
    private final ArrayList<TreeNode> children = new ArrayList<>();
    private boolean selected;

    public TreeNode(Object value) {
        this.value = value;
    }

    public static TreeNode root() {
        return new TreeNode(null);
    }

    public TreeNode addChildren(TreeNode... nodes) {
        for (TreeNode node : nodes) {
            // Sets the parent that getLevel counts up from.
            node.parent = this;
            children.add(node);
        }
        return this;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Counts ancestors: the root is 0, its children 1, their children 2.
     */
    public int getLevel() {
        int level = 0;
        for (TreeNode node = parent; node != null; node = node.parent) {
            level++;
        }
        return level;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns the list itself, so changes to it change the tree.
     */
    public ArrayList<TreeNode> getChildren() {
        return children;
    }
}

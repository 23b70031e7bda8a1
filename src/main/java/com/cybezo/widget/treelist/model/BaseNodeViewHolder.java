package com.cybezo.widget.treelist.model;

import android.content.Context;
import android.view.View;

/**
 * Makes the row view of a tree node from its value, and follows its expanded state.
 */
public abstract class BaseNodeViewHolder<E> {
    protected Context context;

    public BaseNodeViewHolder(Context context) {
        this.context = context;
    }

    /**
     * Called once for each row as it is made, with node.getValue() as value.
     */
    public abstract View createNodeView(TreeNode node, E value);

    /**
     * The node was expanded (true) or collapsed.
     */
    public void toggle(boolean active) {
    }
}

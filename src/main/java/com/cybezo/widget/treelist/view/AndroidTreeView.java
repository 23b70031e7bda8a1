/*
 * Builds a tree of nested vertical LinearLayouts. getView makes a NodeLayout for each child of the
 * root. Each NodeLayout holds its node's row and a hidden layout for its children's rows, which is
 * filled when the node is first expanded. Settings are read as each row is made, so a change after
 * getView reaches only rows made later. Taps and expandLevel both go through setExpanded, which
 * shows or hides the children and tells the row's holder.
 */
package com.cybezo.widget.treelist.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cybezo.widget.treelist.model.BaseNodeViewHolder;
import com.cybezo.widget.treelist.model.TreeNode;

/**
 * Shows a TreeNode tree as a scrolling list of rows, children below and collapsed until their
 * parent's row is tapped. Rows are made by the default view holder class (constructor taking a
 * Context), the children's rows when their parent is first expanded.
 */
public class AndroidTreeView {
    protected Context context;
    private final TreeNode root;
    private boolean animated;
    private boolean use2dScroll;
    /**
     * Every row needs this class. If it is left null, making a row ends in IllegalStateException.
     */
    private Class<? extends BaseNodeViewHolder> holderClass;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    /**
     * Set by getView, and replaced on each call. expandLevel walks this layout, so it works only
     * after getView and acts on the newest view.
     */
    private LinearLayout rootLayout;

    public AndroidTreeView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    public void setDefaultAnimation(boolean animated) {
        this.animated = animated;
    }

    /**
     * True also scrolls sideways, for rows wider than the screen.
     */
    public void setUse2dScroll(boolean use2dScroll) {
        this.use2dScroll = use2dScroll;
    }

    public void setDefaultViewHolder(Class<? extends BaseNodeViewHolder> holderClass) {
        this.holderClass = holderClass;
    }

    public void setNodePadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public View getView() {
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Only the root's direct children get rows here. Deeper rows are made when their parent is
        // expanded.
        addChildRows(root, rootLayout);
        ScrollView scrollView = new ScrollView(context);
        // Nesting the HorizontalScrollView inside the ScrollView lets the rows scroll both ways.
        if (use2dScroll) {
            HorizontalScrollView horizontal = new HorizontalScrollView(context);
            horizontal.addView(rootLayout);
            scrollView.addView(horizontal);
        } else {
            scrollView.addView(rootLayout);
        }
        return scrollView;
    }

    /**
     * Expands every node down to the given level (level 1: the root's children).
     */
    public void expandLevel(int level) {
        expandLevel(rootLayout, level);
    }

    /**
     * Each row at or above the level is expanded first, which creates its children's rows, and
     * then those rows are walked. For level 2: level-1 rows expand and show level-2 rows, which
     * expand too. The level-3 rows they show stay collapsed, since 3 > 2. Leaf rows have empty
     * children layouts, so the recursion stops there.
     */
    private void expandLevel(LinearLayout parentLayout, int level) {
        for (int i = 0; i < parentLayout.getChildCount(); i++) {
            // The cast holds because only NodeLayouts are ever added to the root layout and to
            // children layouts.
            NodeLayout nodeLayout = (NodeLayout) parentLayout.getChildAt(i);
            if (nodeLayout.node.getLevel() <= level) {
                nodeLayout.setExpanded(true);
                expandLevel(nodeLayout.childrenLayout, level);
            }
        }
    }

    /**
     * Called for each row made, with the node and the holder that made it.
     */
    protected void onNodeViewCreated(View nodeView, TreeNode node, BaseNodeViewHolder baseNodeViewHolder) {
    }

    /**
     * Rows are added in the order of getChildren. Each layout gets its rows once: the root's in
     * getView, a node's on its first expansion.
     */
    private void addChildRows(TreeNode parent, LinearLayout parentLayout) {
        for (TreeNode child : parent.getChildren()) {
            parentLayout.addView(new NodeLayout(child));
        }
    }

    /**
     * A node's row with its children's rows below it.
     */
    private class NodeLayout extends LinearLayout {
        final TreeNode node;
        final BaseNodeViewHolder holder;
        final LinearLayout childrenLayout;
        boolean expanded;
        /**
         * Guards against building the children's rows twice, so collapsing and expanding again
         * reuses the same rows.
         */
        boolean childrenAdded;

        @SuppressWarnings("unchecked")
        NodeLayout(TreeNode node) {
            super(context);
            this.node = node;
            setOrientation(VERTICAL);
            if (animated) {
                // The transition animates the children layout appearing and disappearing.
                setLayoutTransition(new LayoutTransition());
            }
            try {
                // Each row gets its own holder through the class's public constructor that takes
                // only a Context.
                holder = holderClass.getConstructor(Context.class).newInstance(context);
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + holderClass, e);
            }
            View nodeView = holder.createNodeView(node, node.getValue());
            // Replaces any padding the holder put on its view.
            nodeView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            nodeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a leaf does nothing, because setExpanded returns at once.
                    setExpanded(!expanded);
                }
            });
            addView(nodeView);
            childrenLayout = new LinearLayout(context);
            childrenLayout.setOrientation(VERTICAL);
            childrenLayout.setVisibility(GONE);
            addView(childrenLayout);
            // Called last, so the hook sees a finished row with its children layout in place.
            onNodeViewCreated(nodeView, node, holder);
        }

        void setExpanded(boolean expand) {
            // Leaves never change state and their holder's toggle is never called.
            if (node.getChildren().isEmpty()) {
                return;
            }
            if (expand && !childrenAdded) {
                addChildRows(node, childrenLayout);
                childrenAdded = true;
            }
            expanded = expand;
            childrenLayout.setVisibility(expand ? VISIBLE : GONE);
            // The holder is told on every call, even when the state does not change, as when
            // expandLevel reaches a row that is already open.
            holder.toggle(expand);
        }
    }
}

/*
 * Reports that an item became selected or deselected.
 */
package com.cybezo.folderlist.filemenuibar.listener;

public interface OnItemSelectedStateChangeListener<T> {
    void updateSelection(T t, boolean selected);
}

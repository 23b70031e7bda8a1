/*
 * Callback fired with the view and its item when an item expands or collapses.
 */
package com.cybezo.folderlist.filemenuibar.listener;

import android.view.View;

public interface OnExpandStatusChangedListener<T> {
    void onExpand(View view, T t);

    void onCollapse(View view, T t);
}

/*
 * Callback for selecting one kind of object and clicking another, each typed separately.
 */
package com.cybezo.folderlist.filemenuibar.listener;

public interface OnItemClickedListener<T, X> {
    void onItemSelected(T t);

    void onItemClicked(X x);
}

/*
 * Callback that reports the list's selection state through three flags.
 */
package com.cybezo.folderlist.callback;

public interface OnListSelectChangeListener {
    void onSelectChange(boolean has, boolean hasLocal, boolean canRename);
}

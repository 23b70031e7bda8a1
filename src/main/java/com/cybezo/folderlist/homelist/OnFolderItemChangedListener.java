/*
 * Callback contract for reporting a newly shown folder together with its menu and back click
 * handlers, page tag and depth.
 */
package com.cybezo.folderlist.homelist;

import android.view.View;

import com.cybezo.model.item.FolderItem;

public interface OnFolderItemChangedListener {
    public void onFolderItemChanged(FolderItem folderItem,
                                    View.OnClickListener menuListener, View.OnClickListener backListener, String pageTag, int depth);
}

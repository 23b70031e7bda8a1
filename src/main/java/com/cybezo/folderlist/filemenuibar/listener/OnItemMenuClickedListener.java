/*
 * Reports clicks on a list of menu entries or on one entry, together with their item.
 */
package com.cybezo.folderlist.filemenuibar.listener;

import com.cybezo.folderlist.filemenuibar.MenuItemBeen;

import java.util.ArrayList;

public interface OnItemMenuClickedListener<T> {
    void onMenuItemsClicked(T t, ArrayList<MenuItemBeen> list);

    void onMenuItemClicked(T t, MenuItemBeen menuItemBeen);
}

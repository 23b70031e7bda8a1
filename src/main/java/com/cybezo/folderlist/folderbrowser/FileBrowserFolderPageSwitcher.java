/*
 * Page switcher for the file browser whose only change is how the action bar follows page
 * scrolling: updateActionBar passes the depths and folder names of both pages, plus the scroll
 * offset, to ActionBarHelperNew.applyScrollState.
 */
package com.cybezo.folderlist.folderbrowser;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.folderlist.allFolder.AllFolderPageSwitcher;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.FolderItem;

public class FileBrowserFolderPageSwitcher extends AllFolderPageSwitcher {
    @Override
    protected void updateActionBar(FolderItem currentItem, int currentPageDepth,
                                   FolderItem toItem, int toPageDepth, int offset) {
        ActionBarHelperNew.applyScrollState((BaseActivity) getActivity(), currentPageDepth, currentItem.getName(),
                toPageDepth, toItem.getName(), offset, true, false);
    }
}

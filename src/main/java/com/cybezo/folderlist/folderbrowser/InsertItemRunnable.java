package com.cybezo.folderlist.folderbrowser;

import com.cybezo.folderlist.common.FileListFragment;
import com.cybezo.model.item.BaseItem;

/**
 * Inserts an item into the activity's current fragment when run, doing nothing when there is no
 * fragment.
 */
class InsertItemRunnable implements Runnable {
    final FileBrowserActivity activity;
    final BaseItem item;

    InsertItemRunnable(FileBrowserActivity activity, BaseItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        FileListFragment fragment = activity.getCurrentFragment();
        // instanceof also rejects null, so a missing fragment is skipped.
        if (fragment instanceof FileListFragment)
            ((FileListFragment) fragment).removeItemFromList(item);
    }
}

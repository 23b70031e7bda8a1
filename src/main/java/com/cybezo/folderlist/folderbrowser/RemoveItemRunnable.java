/*
 * A task, posted to run later, that drops one item from the file list shown by the activity's
 * current fragment.
 */
package com.cybezo.folderlist.folderbrowser;

import com.cybezo.folderlist.common.FileListFragment;
import com.cybezo.model.item.BaseItem;

/**
 * Removes an item from the list of the activity's current fragment when run, doing nothing when
 * there is no fragment.
 */
class RemoveItemRunnable implements Runnable {
    final FileBrowserActivity activity;
    final BaseItem item;

    RemoveItemRunnable(FileBrowserActivity activity, BaseItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        // The fragment is looked up when the task runs, not when it is built, so the removal
        // reaches whichever fragment is current at that time.
        FileListFragment fragment = activity.getCurrentFragment();
        // instanceof also rejects null, so a missing fragment is skipped.
        if (fragment instanceof FileListFragment)
            fragment.removeItemFromList(item);
    }
}

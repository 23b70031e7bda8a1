/*
 * Shows a simple file list. When a file is tapped it opens in the simple browser, and image files
 * also pass the current file items.
 */
package com.cybezo.review;

import com.cybezo.CybezoRedirector;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.folderlist.SimpleFileListActivity;
import com.cybezo.model.item.FileItem;

public class RequestReviewFileList extends SimpleFileListActivity {

    @Override
    protected void openFile(FileItem file) {
        file.setParent_folder_id(file.getId());
        CybezoRedirector.startSimpleBrowser(this, file, false,
                CybezoFileCache.isImageItem(file) ? getFileItems() : null, null);
    }
}

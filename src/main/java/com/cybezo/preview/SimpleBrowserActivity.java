package com.cybezo.preview;

import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;

/**
 * Only shows the file, with no menu bar: a file version, a file under review, a file picked for a
 * review.
 */
public class SimpleBrowserActivity extends PreviewBrowserActivity {
    @Override
    protected void setupBottomBar(boolean shown, BaseItem item, int page, int total) {
        // Always passes false, so the menu bar never shows, whatever the caller asks.
        super.setupBottomBar(false, item, page, total);
    }

    @Override
    public boolean isOfflineDisabled(FileItem item) {
        // Offline use is always disabled here.
        return true;
    }
}

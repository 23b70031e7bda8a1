package com.cybezo.preview;

import com.cybezo.preview.holder.OfflineViewerButtonHolder;
import com.cybezo.preview.holder.ViewerButtonHolder;

/**
 * A file opened from the offline list, with the offline menu.
 */
public class OfflineTabBrowserActivity extends PreviewBrowserActivity {
    @Override
    protected ViewerButtonHolder createButtonHolder() {
        // Only the button holder differs; loading and display are those of PreviewBrowserActivity.
        return new OfflineViewerButtonHolder(this);
    }
}

package com.cybezo.preview;

import com.cybezo.CybezoRedirector;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.preview.holder.CommentMessageViewerButtonHolder;
import com.cybezo.preview.holder.ViewerButtonHolder;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

/**
 * A file opened from a comment message. Its menu can open the file's folder, whose path comes in
 * the "path" extra.
 */
public class CommentMessageBrowserActivity extends PreviewBrowserActivity {
    @Override
    protected ViewerButtonHolder createButtonHolder() {
        return new CommentMessageViewerButtonHolder(this);
    }

    @Override
    protected void handleMenuAction(FileItem item, String menuName) {
        // Only the open-folder item is handled here; every other menu item goes to the base
        // handling.
        if (getString(R.string.open_director).equals(menuName)) {
            // The "path" extra is cast unchecked to ArrayList<FolderItem>, the folders passed to
            // the main screen.
            CybezoRedirector.startMainWithFolders(this, (ArrayList<FolderItem>) getIntent().getSerializableExtra("path"));
        } else {
            super.handleMenuAction(item, menuName);
        }
    }
}

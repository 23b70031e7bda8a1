package com.cybezo.preview.holder;

import android.content.Context;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.orm.LibraryService;
import com.cybezo.zsyp.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Viewer menu for an item opened from the offline list. Unlike the comment-message menu it has no
 * open-folder, download-original, rename or delete entries.
 */
public class OfflineViewerButtonHolder extends ViewerButtonHolder {

    private Context context;

    public OfflineViewerButtonHolder(BaseActivity context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void buildMenuItems() {
        // Cleared first so that rebuilding the menu does not duplicate entries.
        menuItems.clear();
        if (item != null && PermissionsManager.canPreview(item.parsePermissions())) {
            Map<String, Object> item3 = new HashMap<String, Object>();
            item3.put("text", context.getString(R.string.originversion));
            item3.put("icon", R.drawable.viewer_history);
            menuItems.add(item3);
        }

        Map<String, Object> item2 = new HashMap<String, Object>();
        item2.put("text", context.getString(R.string.label));
        item2.put("icon", R.drawable.viewer_label);
        menuItems.add(item2);

        Map<String, Object> item4 = new HashMap<String, Object>();
        if (item.isFavorite()) {
            item4.put("text", context.getString(R.string.cancel_marked));
            item4.put("icon", R.drawable.viewer_uncollect);
        } else {
            item4.put("text", context.getString(R.string.marked_folder));
            item4.put("icon", R.drawable.viewer_collect);
        }
        menuItems.add(item4);

        // Update is offered to any downloadable item here without checking offline state, since
        // items in this list are expected to be offline already.
        if (PermissionsManager.canDownload(item.parsePermissions())) {
            Map<String, Object> item5 = new HashMap<String, Object>();
            item5.put("text", context.getString(R.string.update));
            item5.put("icon", R.drawable.viewer_refresh);
            menuItems.add(item5);

        }

        // The text switches to cancel-offline when the library records the item as offline,
        // otherwise to save-to-local.
        if (item != null && PermissionsManager.canDownload(item.parsePermissions()) && (CybezoFileCache.isDocumentItem(item) || CybezoFileCache.isImageItem(item))) {
            Map<String, Object> item6 = new HashMap<String, Object>();
            if (LibraryService.getInstance(context).isOffline(item.getId())) {
                item6.put("text", context.getString(R.string.cancel_offline));
            } else {
                item6.put("text", context.getString(R.string.downloaded_files_tolocal));
            }
            item6.put("icon", R.drawable.viewer_download);
            menuItems.add(item6);
        }

        // Offered only when a preview is cached but the full-resolution image is not.
        if (item != null && CybezoFileCache.isImageItem(item) && CybezoFileCache.hasCachedPreview(item) && !CybezoFileCache.hasCachedImage(item, true)) {
            Map<String, Object> item6 = new HashMap<String, Object>();
            item6.put("text", context.getString(R.string.viewer_image_2048));
            item6.put("icon", R.drawable.image_hd_support);
            menuItems.add(item6);
        }

        if (item != null && CybezoFileCache.isImageItem(item) && PermissionsManager.canDownload(item.parsePermissions())) {
            Map<String, Object> item7 = new HashMap<String, Object>();
            item7.put("text", context.getString(R.string.save_to_photo));
            item7.put("icon", R.drawable.savepic);
            menuItems.add(item7);
        }

        // Properties is always the final entry.
        Map<String, Object> item11 = new HashMap<String, Object>();
        item11.put("text", context.getString(R.string.property));
        item11.put("icon", R.drawable.viewer_property);
        menuItems.add(item11);
    }
}

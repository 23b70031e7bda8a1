/*
 * Builds the viewer's action menu for an item opened from offline storage, in the same
 * text-and-icon map format, with entries added in display order. Unlike the comment-message menu,
 * it has no open-folder, download-original, rename or delete entries. It also shows update
 * whenever download is permitted, without checking the offline state. Label, mark and property
 * entries are always present.
 */
package com.cybezo.preview.holder;

import android.content.Context;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.orm.LibraryService;
import com.cybezo.zsyp.R;

import java.util.HashMap;
import java.util.Map;

public class OfflineViewerButtonHolder extends ViewerButtonHolder {

    private Context context;

    public OfflineViewerButtonHolder(BaseActivity context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void buildMenuItems() {
        // Cleared on each build so repeated calls reflect the current item rather than appending
        // to old entries.
        menuItems.clear();
        // History comes first here, ahead of label, when preview permission allows it.
        if (item != null && PermissionsManager.canPreview(item.parsePermissions())) {
            Map<String, Object> historyEntry = new HashMap<String, Object>();
            historyEntry.put("text", context.getString(R.string.originversion));
            historyEntry.put("icon", R.drawable.viewer_history);
            menuItems.add(historyEntry);
        }

        Map<String, Object> labelEntry = new HashMap<String, Object>();
        labelEntry.put("text", context.getString(R.string.label));
        labelEntry.put("icon", R.drawable.viewer_label);
        menuItems.add(labelEntry);

        Map<String, Object> markEntry = new HashMap<String, Object>();
        // Mark text and icon switch to the cancel form when the item is already a favourite.
        if (item.isFavorite()) {
            markEntry.put("text", context.getString(R.string.cancel_marked));
            markEntry.put("icon", R.drawable.viewer_uncollect);
        } else {
            markEntry.put("text", context.getString(R.string.marked_folder));
            markEntry.put("icon", R.drawable.viewer_collect);
        }
        menuItems.add(markEntry);

        if (PermissionsManager.canDownload(item.parsePermissions())) {
            Map<String, Object> updateEntry = new HashMap<String, Object>();
            updateEntry.put("text", context.getString(R.string.update));
            updateEntry.put("icon", R.drawable.viewer_refresh);
            menuItems.add(updateEntry);

        }

        if (item != null && PermissionsManager.canDownload(item.parsePermissions()) && (CybezoFileCache.isDocumentItem(item) || CybezoFileCache.isImageItem(item))) {
            Map<String, Object> offlineEntry = new HashMap<String, Object>();
            // Offline status is read through LibraryService with this holder's own context; the
            // entry reads cancel offline when set and keep locally otherwise.
            if (LibraryService.getInstance(context).isOffline(item.getId())) {
                offlineEntry.put("text", context.getString(R.string.cancel_offline));
            } else {
                offlineEntry.put("text", context.getString(R.string.downloaded_files_tolocal));
            }
            offlineEntry.put("icon", R.drawable.viewer_download);
            menuItems.add(offlineEntry);
        }

        // Shown only for image items whose preview is cached while hasCachedImage with true is
        // false, so the entry goes away once that image is cached.
        if (item != null && CybezoFileCache.isImageItem(item) && CybezoFileCache.hasCachedPreview(item) && !CybezoFileCache.hasCachedImage(item, true)) {
            Map<String, Object> hdImageEntry = new HashMap<String, Object>();
            hdImageEntry.put("text", context.getString(R.string.viewer_image_2048));
            hdImageEntry.put("icon", R.drawable.image_hd_support);
            menuItems.add(hdImageEntry);
        }

        if (item != null && CybezoFileCache.isImageItem(item) && PermissionsManager.canDownload(item.parsePermissions())) {
            Map<String, Object> savePhotoEntry = new HashMap<String, Object>();
            savePhotoEntry.put("text", context.getString(R.string.save_to_photo));
            savePhotoEntry.put("icon", R.drawable.savepic);
            menuItems.add(savePhotoEntry);
        }

        // Property is added last and unconditionally, closing the menu.
        Map<String, Object> propertyEntry = new HashMap<String, Object>();
        propertyEntry.put("text", context.getString(R.string.property));
        propertyEntry.put("icon", R.drawable.viewer_property);
        menuItems.add(propertyEntry);
    }
}

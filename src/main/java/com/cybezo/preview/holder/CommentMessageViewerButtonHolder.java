/*
 * Builds the ordered action menu of the file viewer for an item opened from a comment message, as
 * a list of maps that each hold a display string under "text" and a drawable id under "icon". Open
 * folder, label, mark and property entries are always added, and the mark text and icon flip with
 * the favourite state. The other entries depend on the item's parsed permissions, its offline
 * state and what the file cache holds. Entries appear in the order they are added, with property
 * always last.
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

public class CommentMessageViewerButtonHolder extends ViewerButtonHolder {

    private Context context;

    public CommentMessageViewerButtonHolder(BaseActivity context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void buildMenuItems() {
        // Clearing first lets this run again after the item's state changes without duplicating
        // entries.
        menuItems.clear();
        Map<String, Object> openFolderEntry = new HashMap<String, Object>();
        openFolderEntry.put("text", activity.getString(R.string.open_director));
        openFolderEntry.put("icon", R.drawable.viewer_open_folder);
        menuItems.add(openFolderEntry);

        if (item != null && PermissionsManager.canPreview(item.parsePermissions())) {
            Map<String, Object> historyEntry = new HashMap<String, Object>();
            historyEntry.put("text", activity.getString(R.string.originversion));
            historyEntry.put("icon", R.drawable.viewer_history);
            menuItems.add(historyEntry);
        }

        Map<String, Object> labelEntry = new HashMap<String, Object>();
        labelEntry.put("text", activity.getString(R.string.label));
        labelEntry.put("icon", R.drawable.viewer_label);
        menuItems.add(labelEntry);


        Map<String, Object> markEntry = new HashMap<String, Object>();
        // The mark entry shows cancel when the item is already a favourite and mark otherwise, so
        // it acts as a toggle.
        if (item.isFavorite()) {
            markEntry.put("text", activity.getString(R.string.cancel_marked));
            markEntry.put("icon", R.drawable.viewer_uncollect);
        } else {
            markEntry.put("text", activity.getString(R.string.marked_folder));
            markEntry.put("icon", R.drawable.viewer_collect);
        }
        menuItems.add(markEntry);

        // Update appears only for an item that may be downloaded and is already stored offline.
        if (PermissionsManager.canDownload(item.parsePermissions()) && LibraryService.getInstance(activity).isOffline(item.getId())) {
            Map<String, Object> updateEntry = new HashMap<String, Object>();
            updateEntry.put("text", activity.getString(R.string.update));
            updateEntry.put("icon", R.drawable.viewer_refresh);
            menuItems.add(updateEntry);
        }

        if (item != null && PermissionsManager.canDownload(item.parsePermissions()) && (CybezoFileCache.isDocumentItem(item) || CybezoFileCache.isImageItem(item))) {
            Map<String, Object> offlineEntry = new HashMap<String, Object>();
            // The same entry toggles: cancel offline for an item already offline, keep locally
            // otherwise; only document and image items qualify.
            if (LibraryService.getInstance(activity).isOffline(item.getId())) {
                offlineEntry.put("text", activity.getString(R.string.cancel_offline));
            } else {
                offlineEntry.put("text", activity.getString(R.string.downloaded_files_tolocal));
            }
            offlineEntry.put("icon", R.drawable.viewer_download);
            menuItems.add(offlineEntry);
        }

        // The HD image entry is offered when a preview is cached but hasCachedImage with true
        // reports false, so it disappears once that image is in the cache.
        if (item != null && CybezoFileCache.isImageItem(item) && CybezoFileCache.hasCachedPreview(item) && !CybezoFileCache.hasCachedImage(item, true)) {
            Map<String, Object> hdImageEntry = new HashMap<String, Object>();
            hdImageEntry.put("text", activity.getString(R.string.viewer_image_2048));
            hdImageEntry.put("icon", R.drawable.image_hd_support);
            menuItems.add(hdImageEntry);
        }

        // Save to photos needs both an image item and download permission, while the
        // download-original entry below needs only the permission.
        if (item != null && CybezoFileCache.isImageItem(item) && PermissionsManager.canDownload(item.parsePermissions())) {
            Map<String, Object> savePhotoEntry = new HashMap<String, Object>();
            savePhotoEntry.put("text", activity.getString(R.string.save_to_photo));
            savePhotoEntry.put("icon", R.drawable.savepic);
            menuItems.add(savePhotoEntry);
        }

        if (item != null && PermissionsManager.canDownload(item.parsePermissions())) {
            Map<String, Object> originalEntry = new HashMap<String, Object>();
            originalEntry.put("text", activity.getString(R.string.downloaded_origin_file));
            originalEntry.put("icon", R.drawable.viewer_download_open);
            menuItems.add(originalEntry);
        }

        // Rename follows edit permission and delete follows delete permission, each checked on the
        // same parsed permissions.
        if (item != null && PermissionsManager.canEdit(item.parsePermissions())) {
            Map<String, Object> renameEntry = new HashMap<String, Object>();
            renameEntry.put("text", activity.getString(R.string.rename));
            renameEntry.put("icon", R.drawable.viewer_rename);
            menuItems.add(renameEntry);
        }


        if (item != null && PermissionsManager.canDelete(item.parsePermissions())) {
            Map<String, Object> deleteEntry = new HashMap<String, Object>();
            deleteEntry.put("text", activity.getString(R.string.delete));
            deleteEntry.put("icon", R.drawable.viewer_delect);
            menuItems.add(deleteEntry);
        }

        Map<String, Object> propertyEntry = new HashMap<String, Object>();
        propertyEntry.put("text", activity.getString(R.string.property));
        propertyEntry.put("icon", R.drawable.viewer_property);
        menuItems.add(propertyEntry);
    }

}

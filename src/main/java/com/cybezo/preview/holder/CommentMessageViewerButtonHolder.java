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
 * Viewer menu for an item opened from a comment message; each entry is a map with "text" and
 * "icon", and the order added is the order shown.
 */
public class CommentMessageViewerButtonHolder extends ViewerButtonHolder {

    private Context context;

    public CommentMessageViewerButtonHolder(BaseActivity context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void buildMenuItems() {
        // Cleared first so that rebuilding after a state change, such as toggling favorite, does
        // not duplicate entries.
        menuItems.clear();
        Map<String, Object> item1 = new HashMap<String, Object>();
        // Open-folder is always first, regardless of permissions.
        item1.put("text", activity.getString(R.string.open_director));
        item1.put("icon", R.drawable.viewer_open_folder);
        menuItems.add(item1);

        if (item != null && PermissionsManager.canPreview(item.parsePermissions())) {
            Map<String, Object> item3 = new HashMap<String, Object>();
            item3.put("text", activity.getString(R.string.originversion));
            item3.put("icon", R.drawable.viewer_history);
            menuItems.add(item3);
        }

        Map<String, Object> item2 = new HashMap<String, Object>();
        item2.put("text", activity.getString(R.string.label));
        item2.put("icon", R.drawable.viewer_label);
        menuItems.add(item2);


        Map<String, Object> item4 = new HashMap<String, Object>();
        // The favorite entry toggles between unmark and mark, so its text and icon follow the
        // item's current state.
        if (item.isFavorite()) {
            item4.put("text", activity.getString(R.string.cancel_marked));
            item4.put("icon", R.drawable.viewer_uncollect);
        } else {
            item4.put("text", activity.getString(R.string.marked_folder));
            item4.put("icon", R.drawable.viewer_collect);
        }
        menuItems.add(item4);

        // Update appears only for items already kept offline and downloadable.
        if (PermissionsManager.canDownload(item.parsePermissions()) && LibraryService.getInstance(activity).isOffline(item.getId())) {
            Map<String, Object> item5 = new HashMap<String, Object>();
            item5.put("text", activity.getString(R.string.update));
            item5.put("icon", R.drawable.viewer_refresh);
            menuItems.add(item5);
        }

        // For documents and images the same slot either cancels offline or saves to local,
        // depending on whether the item is offline now.
        if (item != null && PermissionsManager.canDownload(item.parsePermissions()) && (CybezoFileCache.isDocumentItem(item) || CybezoFileCache.isImageItem(item))) {
            Map<String, Object> item6 = new HashMap<String, Object>();
            if (LibraryService.getInstance(activity).isOffline(item.getId())) {
                item6.put("text", activity.getString(R.string.cancel_offline));
            } else {
                item6.put("text", activity.getString(R.string.downloaded_files_tolocal));
            }
            item6.put("icon", R.drawable.viewer_download);
            menuItems.add(item6);
        }

        // The high-resolution option appears only when a preview is cached and the full image is
        // not yet cached.
        if (item != null && CybezoFileCache.isImageItem(item) && CybezoFileCache.hasCachedPreview(item) && !CybezoFileCache.hasCachedImage(item, true)) {
            Map<String, Object> item6 = new HashMap<String, Object>();
            item6.put("text", activity.getString(R.string.viewer_image_2048));
            item6.put("icon", R.drawable.image_hd_support);
            menuItems.add(item6);
        }

        if (item != null && CybezoFileCache.isImageItem(item) && PermissionsManager.canDownload(item.parsePermissions())) {
            Map<String, Object> item7 = new HashMap<String, Object>();
            item7.put("text", activity.getString(R.string.save_to_photo));
            item7.put("icon", R.drawable.savepic);
            menuItems.add(item7);
        }

        if (item != null && PermissionsManager.canDownload(item.parsePermissions())) {
            Map<String, Object> item8 = new HashMap<String, Object>();
            item8.put("text", activity.getString(R.string.downloaded_origin_file));
            item8.put("icon", R.drawable.viewer_download_open);
            menuItems.add(item8);
        }

        if (item != null && PermissionsManager.canEdit(item.parsePermissions())) {
            Map<String, Object> item9 = new HashMap<String, Object>();
            item9.put("text", activity.getString(R.string.rename));
            item9.put("icon", R.drawable.viewer_rename);
            menuItems.add(item9);
        }


        if (item != null && PermissionsManager.canDelete(item.parsePermissions())) {
            Map<String, Object> item10 = new HashMap<String, Object>();
            item10.put("text", activity.getString(R.string.delete));
            item10.put("icon", R.drawable.viewer_delect);
            menuItems.add(item10);
        }

        // Properties is always last.
        Map<String, Object> item11 = new HashMap<String, Object>();
        item11.put("text", activity.getString(R.string.property));
        item11.put("icon", R.drawable.viewer_property);
        menuItems.add(item11);
    }

}

/*
 * Static checks that turn an item's parsed permission array into yes or no answers, for one action
 * or for a whole selection. Every single-action check goes through one membership test over the
 * array. The list checks ask each item through parsePermissions and stop at the first refusal, so
 * an empty list passes them. The lock checks compare an item's lock user with the stored contact
 * by id.
 */
package com.cybezo.folderlist;

import android.content.Context;

import com.cybezo.model.UserInfo;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.utils.SettingProvider;

import java.util.List;

/**
 * Decides from an item's permissions (BaseItem.parsePermissions) which actions it offers.
 */
public class PermissionsManager {

    /**
     * An item that carries no permission list, such as the root built on the client, is the
     * user's own space and allows everything.
     */
    private static boolean has(Permissions[] permissions, Permissions permission) {
        // Null means no list was sent and is read as full rights, while an empty array is not null
        // and so allows nothing.
        if (permissions == null)
            return true;
        for (Permissions p : permissions) {
            // Enum constants are singletons, so an identity test is enough, and duplicates in the
            // array change nothing.
            if (p == permission)
                return true;
        }
        return false;
    }

    public static boolean canUpload(Permissions[] permissions) {
        return has(permissions, Permissions.item_upload);
    }

    public static boolean canShare(Permissions[] permissions) {
        return has(permissions, Permissions.item_share);
    }

    public static boolean canPreview(Permissions[] permissions) {
        return has(permissions, Permissions.item_preview);
    }

    public static boolean canView(Permissions[] permissions) {
        return has(permissions, Permissions.item_view);
    }

    public static boolean canDownload(Permissions[] permissions) {
        return has(permissions, Permissions.item_download);
    }

    public static boolean canDelete(Permissions[] permissions) {
        return has(permissions, Permissions.item_delete);
    }

    /**
     * Moving takes the items out of their folder, so it needs delete as well as download.
     */
    public static boolean canDownloadAndDelete(Permissions[] permissions) {
        // Example: an array holding only item_download passes canDownload but fails here, because
        // item_delete is absent.
        return canDownload(permissions) && canDelete(permissions);
    }

    public static boolean canEdit(Permissions[] permissions) {
        return has(permissions, Permissions.edit_properties);
    }

    public static boolean canRestore(Permissions[] permissions) {
        return has(permissions, Permissions.item_restore);
    }

    public static boolean canPermanentlyDelete(Permissions[] permissions) {
        return has(permissions, Permissions.permanent_delete);
    }

    public static boolean hasCreateCommentPermission(Permissions[] permissions) {
        return has(permissions, Permissions.item_create_comment);
    }

    public static boolean canDownloadAll(List<? extends BaseItem> items) {
        for (BaseItem item : items) {
            if (!canDownload(item.parsePermissions()))
                return false;
        }
        return true;
    }

    /**
     * Only files, each downloadable.
     */
    public static boolean canDownloadAllFiles(List<? extends BaseItem> items) {
        // The folder test runs first, so a selection with any folder is refused before any
        // permissions are parsed; an empty list gives true.
        return !containsAnyFolder(items) && canDownloadAll(items);
    }

    public static boolean canDownloadAndDeleteAll(List<? extends BaseItem> items) {
        for (BaseItem item : items) {
            if (!canDownloadAndDelete(item.parsePermissions()))
                return false;
        }
        return true;
    }

    public static boolean canDeleteAll(List<? extends BaseItem> items) {
        for (BaseItem item : items) {
            if (!canDelete(item.parsePermissions()))
                return false;
        }
        return true;
    }

    public static boolean containsAnyFolder(List<? extends BaseItem> items) {
        for (BaseItem item : items) {
            if (item.isFolder())
                return true;
        }
        return false;
    }

    /**
     * Locked by a user other than the one logged in.
     */
    public static boolean isLockedByOther(Context context, BaseItem item) {
        UserInfo user = SettingProvider.getContact(context);
        // True only when a lock user is set and either no contact is stored or the two ids differ.
        // An unlocked item is never locked by another, and a stored contact with the same id holds
        // the lock itself.
        return item.getLock_user() != null && (user == null || item.getLock_user().getId() != user.getId());
    }

    public static boolean containsLockedByOther(Context context, List<? extends BaseItem> items) {
        for (BaseItem item : items) {
            if (isLockedByOther(context, item))
                return true;
        }
        return false;
    }
}

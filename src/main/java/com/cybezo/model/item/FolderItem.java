/*
 * Extends the shared item fields with folder-only data: a folder_type string and three nullable
 * collaboration flags. createRoot builds a placeholder folder with id 0 and type "folder", so
 * isFolder holds for it. clone builds a new FolderItem and copies each field by reference. The
 * predicates treat null flags as false, and isDepartmentFolder compares folder_type with the names
 * of the FOLDER_TYPE constants.
 */
package com.cybezo.model.item;

public class FolderItem extends BaseItem implements Cloneable {
    // Kinds of department folder, as the server writes folder_type.
    public enum FOLDER_TYPE {
        department_main, department_common
    }

    protected String folder_type;
    protected Boolean is_invited_collab_folder;
    protected Boolean is_owned_collab_folder;
    protected Boolean is_external_collab_folder;

    /**
     * Sets only id, name and type; every other field keeps its default, so getters such as
     * getIn_trash and getIs_frequently_used_item report false.
     */
    public static FolderItem createRoot(String name) {
        FolderItem folderItem = new FolderItem();
        folderItem.setId(0L);
        folderItem.setName(name);
        folderItem.setType("folder");
        return folderItem;
    }

    /**
     * The result of super.clone is discarded. The returned copy is built with new and shares
     * permissions, tags and users with this folder.
     */
    @Override
    public FolderItem clone() throws CloneNotSupportedException {
        super.clone();
        FolderItem clone = new FolderItem();
        clone.id = id;
        clone.parent_folder_id = parent_folder_id;
        clone.type = type;
        clone.name = name;
        clone.size = size;
        clone.created_at = created_at;
        clone.modified_at = modified_at;
        clone.permissions = permissions;
        clone.description = description;
        clone.is_frequently_used_item = is_frequently_used_item;
        clone.in_trash = in_trash;
        clone.frequently_used_item_id = frequently_used_item_id;
        clone.shared = shared;
        clone.user_id = user_id;
        clone.deleted_at = deleted_at;
        clone.tags = tags;
        clone.lock_user = lock_user;
        clone.owned_by = owned_by;
        clone.is_share_disabled = is_share_disabled;
        clone.is_invited_collab_folder = is_invited_collab_folder;
        clone.is_owned_collab_folder = is_owned_collab_folder;
        clone.is_external_collab_folder = is_external_collab_folder;
        clone.folder_type = folder_type;
        return clone;
    }

    public String getFolder_type() {
        return folder_type;
    }

    /**
     * Returns the raw flag, which may be null; isExternalCollabFolder gives the null-safe boolean.
     */
    public Boolean getIs_external_collab_folder() {
        return is_external_collab_folder;
    }

    public Boolean getIs_invited_collab_folder() {
        return is_invited_collab_folder;
    }

    public Boolean getIs_owned_collab_folder() {
        return is_owned_collab_folder;
    }

    /**
     * True when the folder is invited or owned as a collaboration folder, with null read as false;
     * the external flag is not part of this test.
     */
    public boolean isCollaberFolder() {
        return is_invited_collab_folder != null && is_invited_collab_folder
                || is_owned_collab_folder != null && is_owned_collab_folder;
    }

    /**
     * Matches only the exact strings "department_common" and "department_main"; a null or any
     * other folder_type gives false.
     */
    public boolean isDepartmentFolder() {
        return folder_type != null
                && (folder_type.equals(FOLDER_TYPE.department_common.name()) || folder_type
                        .equals(FOLDER_TYPE.department_main.name()));
    }

    public boolean isExternalCollabFolder() {
        return is_external_collab_folder != null
                && is_external_collab_folder;
    }

    public void setFolder_type(String folder_type) {
        this.folder_type = folder_type;
    }

    public void setIs_external_collab_folder(Boolean is_external_collab_folder) {
        this.is_external_collab_folder = is_external_collab_folder;
    }

    public void setIs_invited_collab_folder(Boolean is_invited_collab_folder) {
        this.is_invited_collab_folder = is_invited_collab_folder;
    }

    public void setIs_owned_collab_folder(Boolean is_owned_collab_folder) {
        this.is_owned_collab_folder = is_owned_collab_folder;
    }

}

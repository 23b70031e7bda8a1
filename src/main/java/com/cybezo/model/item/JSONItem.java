/*
 * Carries every field of both item kinds in one flat, public, serializable object, so one shape
 * can hold either a file or a folder plus copy_move_allowed. convertItem picks FolderItem or
 * FileItem by the type string, copies the shared fields through updateBaseItem and then the fields
 * of that kind. updateItem goes the other way and fills this object from a BaseItem or from
 * another JSONItem. Every copy moves references, so arrays, tag lists and users end up shared
 * between the objects.
 */
package com.cybezo.model.item;

import com.cybezo.model.Tag;
import com.cybezo.model.User;
import com.cybezo.model.item.FolderItem.FOLDER_TYPE;
import com.cybezo.model.permission.Permissions;

import java.io.Serializable;
import java.util.List;

public class JSONItem implements Serializable {
    public Long id;
    public Long parent_folder_id;
    public Long size;
    public String type;
    public Long user_id;
    public Long created_at;
    public Long modified_at;
    public String[] permissions;
    public String name;
    public Boolean is_frequently_used_item;
    public Integer frequently_used_item_id;
    public String description;
    public User lock_user;
    public User owned_by;
    public Boolean in_trash;
    public Long deleted_at;
    public Integer shared;
    public boolean is_share_disabled;
    public List<Tag> tags;

    // ///////isFolder()/////////////
    public Boolean is_invited_collab_folder;
    public Boolean is_owned_collab_folder;
    public Boolean is_external_collab_folder;
    public String folder_type;
    // ///////file/////////////
    public int comments_count = 0;

    public Boolean small_thumbnail_generated;
    public Boolean median_thumbnail_generated;
    public boolean is_deleted;
    public String extension_category;
    public String preview_category;
    public String file_version_key;

    // ////////////////////////////////access_create_result 模型-部分需要且无法与baseItem归为一类的字段///////////////////////////////////
    public Boolean copy_move_allowed;

    /**
     * Writes the shared fields straight into item, which works because BaseItem's fields are
     * protected and both classes are in the same package.
     */
    private void updateBaseItem(BaseItem item) {

        item.id = id;
        item.parent_folder_id = parent_folder_id;
        item.type = type;
        item.name = name;
        item.size = size;
        item.created_at = created_at;
        item.modified_at = modified_at;
        item.permissions = permissions;
        item.description = description;
        item.is_frequently_used_item = is_frequently_used_item;
        item.in_trash = in_trash;
        item.frequently_used_item_id = frequently_used_item_id;
        item.shared = shared;
        item.user_id = user_id;
        item.deleted_at = deleted_at;
        item.tags = tags;
        item.lock_user = lock_user;
        item.owned_by = owned_by;
        item.is_share_disabled = is_share_disabled;
    }

    /**
     * A type of "folder" gives a FolderItem; any other type, null included, gives a FileItem.
     * File-only fields are dropped for folders, and folder-only fields for files.
     */
    public BaseItem convertItem() {
        return isFolder() ? convertToFolder() : convertToFile();
    }

    /**
     * Also taken for any type other than "folder"; comments_count stays 0 when the JSON carried no
     * count.
     */
    public FileItem convertToFile() {
        FileItem fileItem = new FileItem();
        updateBaseItem(fileItem);
        fileItem.comments_count = comments_count;
        fileItem.small_thumbnail_generated = small_thumbnail_generated;
        fileItem.median_thumbnail_generated = median_thumbnail_generated;
        fileItem.is_deleted = is_deleted;
        fileItem.extension_category = extension_category;
        fileItem.preview_category = preview_category;
        fileItem.file_version_key = file_version_key;
        return fileItem;
    }

    public FolderItem convertToFolder() {
        FolderItem folderItem = new FolderItem();
        updateBaseItem(folderItem);
        folderItem.is_invited_collab_folder = is_invited_collab_folder;
        folderItem.is_owned_collab_folder = is_owned_collab_folder;
        folderItem.is_external_collab_folder = is_external_collab_folder;
        folderItem.folder_type = folder_type;
        return folderItem;
    }

    /**
     * Same rule as FolderItem.isDepartmentFolder, applied to the raw folder_type string.
     */
    public boolean isDepartmentFolder() {
        return folder_type != null
                && (folder_type.equals(FOLDER_TYPE.department_common.name()) || folder_type
                        .equals(FOLDER_TYPE.department_main.name()));
    }

    /**
     * Null-safe because the literal is the receiver, so a missing type counts as a file.
     */
    public boolean isFolder() {
        return "folder".equals(type);
    }

    /**
     * Maps each name through Permissions.create, so {"a", "b"} gives a two-element array; null or
     * empty permissions give null, not an empty array.
     */
    public Permissions[] parsePermissions() {
        Permissions permissions[] = null;
        if (this.permissions != null && this.permissions.length > 0) {
            permissions = new Permissions[this.permissions.length];
            for (int i = 0; i < this.permissions.length; i++) {
                permissions[i] = Permissions.create(this.permissions[i]);
            }
        }
        return permissions;
    }

    /**
     * Copies the shared fields, then chooses the cast by item.isFolder() rather than by runtime
     * class. The type string must therefore match the class: a FileItem whose type is "folder"
     * makes the cast throw ClassCastException. Fields of the other kind and copy_move_allowed keep
     * their old values.
     */
    public void updateItem(BaseItem item) {

        this.id = item.id;
        this.parent_folder_id = item.parent_folder_id;
        this.type = item.type;
        this.name = item.name;
        this.size = item.size;
        this.created_at = item.created_at;
        this.modified_at = item.modified_at;
        this.permissions = item.permissions;
        this.description = item.description;
        this.is_frequently_used_item = item.is_frequently_used_item;
        this.in_trash = item.in_trash;
        this.frequently_used_item_id = item.frequently_used_item_id;
        this.shared = item.shared;
        this.user_id = item.user_id;
        this.deleted_at = item.deleted_at;
        this.tags = item.tags;
        this.lock_user = item.lock_user;
        this.owned_by = item.owned_by;
        this.is_share_disabled = item.is_share_disabled;

        if (item.isFolder()) {
            this.is_invited_collab_folder = ((FolderItem) item).is_invited_collab_folder;
            this.is_owned_collab_folder = ((FolderItem) item).is_owned_collab_folder;
            this.is_external_collab_folder = ((FolderItem) item).is_external_collab_folder;
            this.folder_type = ((FolderItem) item).folder_type;
        } else {
            this.small_thumbnail_generated = ((FileItem) item).small_thumbnail_generated;
            this.median_thumbnail_generated = ((FileItem) item).median_thumbnail_generated;
            this.is_deleted = ((FileItem) item).is_deleted;
            this.extension_category = ((FileItem) item).extension_category;
            this.preview_category = ((FileItem) item).preview_category;
            this.file_version_key = ((FileItem) item).file_version_key;
            this.comments_count = ((FileItem) item).comments_count;
        }

    }

    /**
     * Copies every field from another JSONItem, including copy_move_allowed, so this object
     * becomes a shallow duplicate of it.
     */
    public void updateItem(JSONItem item) {

        this.id = item.id;
        this.parent_folder_id = item.parent_folder_id;
        this.type = item.type;
        this.name = item.name;
        this.size = item.size;
        this.created_at = item.created_at;
        this.modified_at = item.modified_at;
        this.permissions = item.permissions;
        this.description = item.description;
        this.is_frequently_used_item = item.is_frequently_used_item;
        this.in_trash = item.in_trash;
        this.frequently_used_item_id = item.frequently_used_item_id;
        this.shared = item.shared;
        this.user_id = item.user_id;
        this.deleted_at = item.deleted_at;
        this.tags = item.tags;
        this.lock_user = item.lock_user;
        this.owned_by = item.owned_by;
        this.is_share_disabled = item.is_share_disabled;
        this.is_invited_collab_folder = item.is_invited_collab_folder;
        this.is_owned_collab_folder = item.is_owned_collab_folder;
        this.is_external_collab_folder = item.is_external_collab_folder;
        this.folder_type = item.folder_type;
        this.small_thumbnail_generated = item.small_thumbnail_generated;
        this.median_thumbnail_generated = item.median_thumbnail_generated;
        this.is_deleted = item.is_deleted;
        this.extension_category = item.extension_category;
        this.preview_category = item.preview_category;
        this.file_version_key = item.file_version_key;
        this.comments_count = item.comments_count;
        this.copy_move_allowed = item.copy_move_allowed;
    }

}

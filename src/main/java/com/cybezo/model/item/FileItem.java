/*
 * Extends the shared item fields with file-only data: a comment count, thumbnail flags, a deletion
 * flag, extension and preview categories and a version key. clone builds a fresh FileItem by hand
 * and assigns each base and file field. update copies fields from another FileItem into this one.
 * Both copy references, so permission arrays, tag lists and users end up shared with the source.
 * getPreviewType prefers preview_category and falls back to extension_category.
 */
package com.cybezo.model.item;

import android.text.TextUtils;

public class FileItem extends BaseItem implements Cloneable {
    // /////////file/////////
    protected int comments_count = 0;
    /**
     * Nullable flag; the getter turns null into false, as it does for the median flag below.
     */
    protected Boolean small_thumbnail_generated;
    protected Boolean median_thumbnail_generated;
    protected boolean is_deleted;
    protected String extension_category;
    protected String preview_category;
    protected String file_version_key;

    /**
     * The result of super.clone is discarded. The returned copy is built with new and field
     * assignments, so it is shallow: permissions, tags, lock_user and owned_by are the same
     * objects as in this item.
     */
    @Override
    public FileItem clone() throws CloneNotSupportedException {
        super.clone();
        FileItem clone = new FileItem();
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
        clone.small_thumbnail_generated = small_thumbnail_generated;
        clone.median_thumbnail_generated = median_thumbnail_generated;
        clone.is_deleted = is_deleted;
        clone.extension_category = extension_category;
        clone.preview_category = preview_category;
        clone.file_version_key = file_version_key;
        clone.comments_count = comments_count;
        return clone;
    }

    public int getComments_count() {
        return comments_count;
    }

    public String getExtension_category() {
        return extension_category;
    }

    public String getFile_version_key() {
        return file_version_key;
    }

    /**
     * A null flag reads as false, which lets callers test it without a null check.
     */
    public boolean getMedian_thumbnail_generated() {
        return median_thumbnail_generated != null
                && median_thumbnail_generated;
    }

    /**
     * Uses extension_category when preview_category is null or empty: a preview of "" with an
     * extension of "image" gives "image", and a non-empty preview wins over any extension.
     */
    public String getPreviewType() {
        return !TextUtils.isEmpty(preview_category) ? preview_category
                : extension_category;
    }

    public String getPreview_category() {
        return preview_category;
    }

    /**
     * Same null-as-false rule as the median thumbnail flag.
     */
    public boolean getSmall_thumbnail_generated() {
        return small_thumbnail_generated != null && small_thumbnail_generated;
    }

    public boolean is_deleted() {
        return is_deleted;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public void setExtension_category(String extension_category) {
        this.extension_category = extension_category;
    }

    public void setFile_version_key(String file_version_key) {
        this.file_version_key = file_version_key;
    }

    public void setIs_deleted(boolean is_deleted) {
        this.is_deleted = is_deleted;
    }

    public void setMedian_thumbnail_generated(Boolean median_thumbnail_generated) {
        this.median_thumbnail_generated = median_thumbnail_generated;
    }

    public void setPreview_category(String preview_category) {
        this.preview_category = preview_category;
    }

    public void setSmall_thumbnail_generated(Boolean small_thumbnail_generated) {
        this.small_thumbnail_generated = small_thumbnail_generated;
    }

    /**
     * Copies references from item, so both objects share mutable values afterwards; item must not
     * be null.
     */
    public void update(FileItem item) {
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
        this.small_thumbnail_generated = item.small_thumbnail_generated;
        this.median_thumbnail_generated = item.median_thumbnail_generated;
        this.is_deleted = item.is_deleted;
        this.extension_category = item.extension_category;
        this.preview_category = item.preview_category;
        this.file_version_key = item.file_version_key;
    }

}

package com.cybezo.orm.egeiodao;

/**
 * columns of the FOLDER table
 */
public class FolderItemTableBean$Properties {
    /**
     * Only this column is marked as the key, and it is the server id, so one row per folder id.
     */
    public static final Property id = new Property(0, Long.class, "id", true, "id");
    public static final Property parent_folder_id = new Property(1, Long.class, "parent_folder_id", false, "PARENT_ID");
    public static final Property type = new Property(2, String.class, "type", false, "TYPE");
    public static final Property name = new Property(3, String.class, "name", false, "NAME");
    public static final Property size = new Property(4, Long.class, "size", false, "SIZE");
    public static final Property created_at = new Property(5, Long.class, "created_at", false, "CREATED_AT");
    public static final Property modified_at = new Property(6, Long.class, "modified_at", false, "MODIFIED_AT");
    public static final Property permissions = new Property(7, String.class, "permissions", false, "PERMISSIONS");
    public static final Property description = new Property(8, String.class, "description", false, "DESCRIPTION");
    /**
     * Flag columns declared Integer hold 1 or 0, which fromCursor compares to 1.
     */
    public static final Property is_frequently_used_item = new Property(9, Integer.class, "is_frequently_used_item", false, "IS_FREQUENTLY_USED_ITEM");
    public static final Property in_trash = new Property(10, Boolean.class, "in_trash", false, "IN_TRASH");
    public static final Property is_invited_collab_folder = new Property(11, Integer.class, "is_invited_collab_folder", false, "IS_INVITED_COLLAB_FOLDER");
    public static final Property is_owned_collab_folder = new Property(12, Integer.class, "is_owned_collab_folder", false, "IS_OWNED_COLLAB_FOLDER");
    public static final Property is_external_collab_folder = new Property(13, Integer.class, "is_external_collab_folder", false, "IS_EXTERNAL_COLLAB_FOLDER");
    public static final Property frequently_used_item_id = new Property(14, Integer.class, "frequently_used_item_id", false, "FREQUENTLY_USED_ITEM_ID");
    public static final Property shared = new Property(15, Integer.class, "shared", false, "SHARED");
    public static final Property user_id = new Property(16, Long.class, "user_id", false, "USER_ID");
    public static final Property deleted_at = new Property(17, Long.class, "deleted_at", false, "DELETED_AT");
    public static final Property tags = new Property(18, String.class, "tags", false, "TAGS");
    /**
     * Column names here lack the underscore the field names have; the stored name is what the SQL
     * uses.
     */
    public static final Property lock_user = new Property(19, String.class, "lock_user", false, "LOCKUSER");
    public static final Property folder_type = new Property(20, String.class, "folder_type", false, "FOLDERTYPE");
    public static final Property owned_by = new Property(21, String.class, "owned_by", false, "OWNED_BY");
    public static final Property owner_enterprise_id = new Property(22, Long.class, "owner_enterprise_id", false, "OWNER_ENTERPRISE_ID");
    public static final Property is_share_disabled = new Property(23, Integer.class, "is_share_disabled", false, "IS_SHARE_DISABLED");
}

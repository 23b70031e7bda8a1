package com.cybezo.orm.egeiodao;

public class LocalHosTableBean$Properties {
    /**
     * The key column is the local "_id", separate from the file id, so the same file may appear in
     * more than one row.
     */
    public static final Property index = new Property(0, Long.class, "index", true, "_id");
    /**
     * Stored as ITEM_ID to avoid clashing with the "_id" key column.
     */
    public static final Property id = new Property(1, Long.class, "id", false, "ITEM_ID");
    public static final Property parent_folder_id = new Property(2, Long.class, "parent_folder_id", false, "PARENT_ID");
    public static final Property format = new Property(3, String.class, "format", false, "FORMAT");
    public static final Property name = new Property(4, String.class, "name", false, "NAME");
    public static final Property size = new Property(5, Long.class, "size", false, "SIZE");
    public static final Property created_at = new Property(6, Long.class, "created_at", false, "CREATED_AT");
    public static final Property modified_at = new Property(7, Long.class, "modified_at", false, "MODIFIED_AT");
    public static final Property file_version_key = new Property(8, String.class, "file_version_key", false, "FILE_VERSION_KEY");
    public static final Property path = new Property(9, String.class, "path", false, "PATH");
    public static final Property kind = new Property(10, String.class, "kind", false, "KIND");
    public static final Property state = new Property(11, String.class, "state", false, "STATE");
    public static final Property extension_category = new Property(12, String.class, "extension_category", false, "EXTENSION_CATEGORY");
    public static final Property preview_category = new Property(13, String.class, "preview_category", false, "PREVIEW_CATEGORY");
}

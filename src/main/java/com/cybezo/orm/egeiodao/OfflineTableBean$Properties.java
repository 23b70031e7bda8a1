package com.cybezo.orm.egeiodao;

public class OfflineTableBean$Properties {
    /**
     * The local "_id" is the key; the file id lives in ITEM_ID.
     */
    public static final Property index = new Property(0, Long.class, "index", true, "_id");
    public static final Property id = new Property(1, Long.class, "id", false, "ITEM_ID");
    public static final Property name = new Property(2, String.class, "name", false, "NAME");
    public static final Property file_version_key = new Property(3, String.class, "file_version_key", false, "FILE_VERSION_KEY");
    public static final Property path = new Property(4, String.class, "path", false, "PATH");
    public static final Property kind = new Property(5, String.class, "kind", false, "KIND");
    public static final Property state = new Property(6, String.class, "state", false, "STATE");
    /**
     * Format is at ordinal 7, matching its place in getProperties and fromCursor.
     */
    public static final Property format = new Property(7, String.class, "format", false, "FORMAT");
    public static final Property size = new Property(8, Long.class, "size", false, "SIZE");
}

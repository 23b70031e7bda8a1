package com.cybezo.orm.egeiodao;

public class MessageTableBean$Properties {
    /**
     * The message id itself is the "_id" key, so one row per message.
     */
    public static final Property id = new Property(0, Long.class, "id", true, "_id");
    public static final Property modified_at = new Property(1, Long.class, "modified_at", false, "MODIFIED_AT");
    public static final Property type = new Property(2, String.class, "type", false, "TYPE");
    public static final Property object_typed_id = new Property(3, String.class, "object_typed_id", false, "OBJECT_TYPED_ID");
    public static final Property unread_count = new Property(4, Integer.class, "unread_count", false, "UNREAD_COUNT");
    public static final Property most_recent_message = new Property(5, String.class, "most_recent_message", false, "MOST_RECENT_MESSAGE");
    public static final Property item_count = new Property(6, Integer.class, "item_count", false, "ITEM_COUNT");
    /**
     * The "frist" spelling is the real column name; renaming it here would change which column is
     * read and written.
     */
    public static final Property frist_item_name = new Property(7, String.class, "frist_item_name", false, "FRIST_ITEM_NAME");
    public static final Property review_owner_id = new Property(8, Long.class, "review_owner_id", false, "REVIEW_OWNER_ID");
    public static final Property include_current_user = new Property(9, Boolean.class, "include_current_user", false, "INCLUDE_CURRENT_USER");
}

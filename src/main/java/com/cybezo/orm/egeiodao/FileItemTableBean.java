/*
 * Maps file entries to and from rows of the FILE table from either of two sources, a FileItem
 * model or a JSONItem. Each source has its own toContentValues overload, and both write the same
 * twenty-five columns by name. fromCursor rebuilds a FileItem by reading each column at its
 * Property ordinal, so a row written from a JSONItem comes back as a FileItem. Composite values
 * are flattened on write and expanded on read: permissions go through joinArray and a ';' split,
 * the lock user and owner through fastjson, and tags through convertTagsToJson or
 * JSON.toJSONString and then convertJsonToTags. getProperties lists the columns in ordinal order.
 */
package com.cybezo.orm.egeiodao;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.cybezo.model.User;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.JSONItem;

import java.util.ArrayList;
import java.util.List;

public class FileItemTableBean extends BaseTableBean {

    /**
     * Keys each value by column name, so the order of the put calls does not matter. The row takes
     * the FileItem's own id.
     */
    public static ContentValues toContentValues(FileItem fileItem) {
        ContentValues values = new ContentValues();
        values.put(Properties.idProperty.columnName, fileItem.getId());
        values.put(Properties.parentFolderIdProperty.columnName, fileItem.getParent_folder_id());
        values.put(Properties.typeProperty.columnName, fileItem.getType());
        values.put(Properties.nameProperty.columnName, fileItem.getName());
        values.put(Properties.sizeProperty.columnName, fileItem.getSize());
        values.put(Properties.createdAtProperty.columnName, fileItem.getCreated_at());
        values.put(Properties.modifiedAtProperty.columnName, fileItem.getModified_at());
        values.put(Properties.smallThumbnailGeneratedProperty.columnName, fileItem.getSmall_thumbnail_generated());
        values.put(Properties.medianThumbnailGeneratedProperty.columnName, fileItem.getMedian_thumbnail_generated());
        values.put(Properties.fileVersionKeyProperty.columnName, fileItem.getFile_version_key());
        // joinArray flattens the permissions array into one string, and fromCursor restores it by
        // splitting on ';'.
        values.put(Properties.permissionsProperty.columnName, joinArray(fileItem.getPermissions()));
        values.put(Properties.descriptionProperty.columnName, fileItem.getDescription());
        // The flag is stored as 1 or 0 and read back by testing for exactly 1.
        values.put(Properties.isFrequentlyUsedItemProperty.columnName, fileItem.getIs_frequently_used_item() ? 1 : 0);
        values.put(Properties.inTrashProperty.columnName, fileItem.getIn_trash());
        values.put(Properties.frequentlyUsedItemIdProperty.columnName, fileItem.getFrequently_used_item_id());
        values.put(Properties.sharedProperty.columnName, fileItem.getShared());
        values.put(Properties.extensionCategoryProperty.columnName, fileItem.getExtension_category());
        values.put(Properties.previewCategoryProperty.columnName, fileItem.getPreview_category());
        values.put(Properties.userIdProperty.columnName, fileItem.getUser_id());
        values.put(Properties.deletedAtProperty.columnName, fileItem.getDeleted_at());
        values.put(Properties.tagsProperty.columnName, fileItem.convertTagsToJson());
        // The lock user and the owner are User objects written as fastjson JSON into string
        // columns and parsed back with JSON.parseObject.
        values.put(Properties.lockUserProperty.columnName, JSON.toJSONString(fileItem.getLock_user()));
        values.put(Properties.commentsCountProperty.columnName, fileItem.getComments_count());
        values.put(Properties.ownedByProperty.columnName, JSON.toJSONString(fileItem.getOwned_by()));
        values.put(Properties.isShareDisabledProperty.columnName, fileItem.is_share_disabled() ? 1 : 0);
        return values;
    }

    /**
     * Writes the same twenty-five columns as the FileItem overload but takes them from the
     * JSONItem's public fields, so any change to the column set must be made in both overloads.
     */
    public static ContentValues toContentValues(JSONItem item) {
        ContentValues values = new ContentValues();
        values.put(Properties.idProperty.columnName, item.id);
        values.put(Properties.parentFolderIdProperty.columnName, item.parent_folder_id);
        values.put(Properties.typeProperty.columnName, item.type);
        values.put(Properties.nameProperty.columnName, item.name);
        values.put(Properties.sizeProperty.columnName, item.size);
        values.put(Properties.createdAtProperty.columnName, item.created_at);
        values.put(Properties.modifiedAtProperty.columnName, item.modified_at);
        values.put(Properties.smallThumbnailGeneratedProperty.columnName, item.small_thumbnail_generated);
        values.put(Properties.medianThumbnailGeneratedProperty.columnName, item.median_thumbnail_generated);
        values.put(Properties.fileVersionKeyProperty.columnName, item.file_version_key);
        values.put(Properties.permissionsProperty.columnName, joinArray(item.permissions));
        values.put(Properties.descriptionProperty.columnName, item.description);
        // The flag is a nullable Boolean here, so it is null-checked before unboxing. A missing
        // value is written as 0, the same as false.
        values.put(Properties.isFrequentlyUsedItemProperty.columnName, (item.is_frequently_used_item != null && item.is_frequently_used_item) ? 1 : 0);
        values.put(Properties.inTrashProperty.columnName, item.in_trash);
        values.put(Properties.frequentlyUsedItemIdProperty.columnName, item.frequently_used_item_id);
        values.put(Properties.sharedProperty.columnName, item.shared);
        values.put(Properties.extensionCategoryProperty.columnName, item.extension_category);
        values.put(Properties.previewCategoryProperty.columnName, item.preview_category);
        values.put(Properties.userIdProperty.columnName, item.user_id);
        values.put(Properties.deletedAtProperty.columnName, item.deleted_at);
        // Tags are serialized directly with fastjson here, not through convertTagsToJson as in the
        // FileItem overload; both forms are read back by convertJsonToTags in fromCursor.
        values.put(Properties.tagsProperty.columnName, JSON.toJSONString(item.tags));
        values.put(Properties.lockUserProperty.columnName, JSON.toJSONString(item.lock_user));
        values.put(Properties.commentsCountProperty.columnName, item.comments_count);
        values.put(Properties.ownedByProperty.columnName, JSON.toJSONString(item.owned_by));
        values.put(Properties.isShareDisabledProperty.columnName, item.is_share_disabled ? 1 : 0);
        return values;
    }

    /**
     * Reads the current row by fixed index, so the cursor must be positioned on a row, and its
     * columns must follow the Properties ordinals, for example a projection listing the columns in
     * getProperties order. The getter for each column is picked here; for example, commentsCount
     * is declared with String.class yet read with getInt, so the class given to a Property does
     * not affect reading.
     */
    public static FileItem fromCursor(Cursor cursor) {
        FileItem fileItem = new FileItem();
        fileItem.setId(cursor.getLong(Properties.idProperty.ordinal));
        fileItem.setParent_folder_id(cursor.getLong(Properties.parentFolderIdProperty.ordinal));
        fileItem.setType(cursor.getString(Properties.typeProperty.ordinal));
        fileItem.setName(cursor.getString(Properties.nameProperty.ordinal));
        // Sizes and timestamps are read as longs, so they keep the full 64-bit range.
        fileItem.setSize(cursor.getLong(Properties.sizeProperty.ordinal));
        fileItem.setCreated_at(cursor.getLong(Properties.createdAtProperty.ordinal));
        fileItem.setModified_at(cursor.getLong(Properties.modifiedAtProperty.ordinal));
        // For these integer flags, only a stored 1 gives true; any other value gives false.
        fileItem.setSmall_thumbnail_generated(cursor.getInt(Properties.smallThumbnailGeneratedProperty.ordinal) == 1);
        fileItem.setMedian_thumbnail_generated(cursor.getInt(Properties.medianThumbnailGeneratedProperty.ordinal) == 1);
        fileItem.setFile_version_key(cursor.getString(Properties.fileVersionKeyProperty.ordinal));
        // Splitting on ';' restores the array that was joined on write. For example, "a;b" gives
        // two entries, and an empty string gives one empty entry. The column must hold a string
        // for split to run.
        fileItem.setPermissions(cursor.getString(Properties.permissionsProperty.ordinal).split(";"));
        fileItem.setDescription(cursor.getString(Properties.descriptionProperty.ordinal));
        fileItem.setIs_frequently_used_item(cursor.getInt(Properties.isFrequentlyUsedItemProperty.ordinal) == 1);
        // in_trash is written as the item returns it and read back as true only for 1.
        fileItem.setIn_trash(cursor.getInt(Properties.inTrashProperty.ordinal) == 1);
        fileItem.setFrequently_used_item_id(cursor.getInt(Properties.frequentlyUsedItemIdProperty.ordinal));
        // shared is stored and restored as a plain int and is not turned into a boolean.
        fileItem.setShared((cursor.getInt(Properties.sharedProperty.ordinal)));
        fileItem.setExtension_category(cursor.getString(Properties.extensionCategoryProperty.ordinal));
        fileItem.setPreview_category(cursor.getString(Properties.previewCategoryProperty.ordinal));
        fileItem.setUser_id(cursor.getLong(Properties.userIdProperty.ordinal));
        fileItem.setDeleted_at(cursor.getLong(Properties.deletedAtProperty.ordinal));
        // The stored tag text is parsed by convertJsonToTags on this new item, and the result is
        // set back on the same item.
        fileItem.setTags(fileItem.convertJsonToTags(cursor.getString(Properties.tagsProperty.ordinal)));
        // Rebuilds the lock user from its JSON text with fastjson, mirroring the JSON.toJSONString
        // write.
        fileItem.setLock_user(JSON.parseObject(cursor.getString(Properties.lockUserProperty.ordinal), User.class));
        fileItem.setComments_count(cursor.getInt(Properties.commentsCountProperty.ordinal));
        fileItem.setOwned_by(JSON.parseObject(cursor.getString(Properties.ownedByProperty.ordinal), User.class));
        fileItem.setIs_share_disabled(cursor.getInt(Properties.isShareDisabledProperty.ordinal) == 1);
        return fileItem;
    }

    // Column definitions; permissions are stored ";"-separated, users and tags as JSON.
    public static class Properties {
        /**
         * Unlike the contact and department tables, the key column here is named id, not _id.
         */
        public static final Property idProperty = new Property(0, Long.class, "id", true, "id");
        /**
         * The property name parent_folder_id maps to the column PARENT_ID. In this class, writes
         * go through the column name and reads through the ordinal, never the property name.
         */
        public static final Property parentFolderIdProperty = new Property(1, Long.class, "parent_folder_id", false, "PARENT_ID");
        public static final Property typeProperty = new Property(2, String.class, "type", false, "TYPE");
        public static final Property nameProperty = new Property(3, String.class, "name", false, "NAME");
        public static final Property sizeProperty = new Property(4, Long.class, "size", false, "SIZE");
        public static final Property createdAtProperty = new Property(5, Long.class, "created_at", false, "CREATED_AT");
        public static final Property modifiedAtProperty = new Property(6, Long.class, "modified_at", false, "MODIFIED_AT");
        public static final Property smallThumbnailGeneratedProperty = new Property(7, Integer.class, "small_thumbnail_generated", false, "SMALL_THUMBNAIL_GENERATED");
        public static final Property medianThumbnailGeneratedProperty = new Property(8, Integer.class, "median_thumbnail_generated", false, "MEDIAN_THUMBNAIL_GENERATED");
        public static final Property fileVersionKeyProperty = new Property(9, String.class, "file_version_key", false, "FILE_VERSION_KEY");
        public static final Property permissionsProperty = new Property(10, String.class, "permissions", false, "PERMISSIONS");
        public static final Property descriptionProperty = new Property(11, String.class, "description", false, "DESCRIPTION");
        public static final Property isFrequentlyUsedItemProperty = new Property(12, Integer.class, "is_frequently_used_item", false, "IS_FREQUENTLY_USED_ITEM");
        public static final Property inTrashProperty = new Property(13, Boolean.class, "in_trash", false, "IN_TRASH");
        public static final Property frequentlyUsedItemIdProperty = new Property(14, Integer.class, "frequently_used_item_id", false, "FREQUENTLY_USED_ITEM_ID");
        public static final Property sharedProperty = new Property(15, Integer.class, "shared", false, "SHARED");
        public static final Property extensionCategoryProperty = new Property(16, String.class, "extension_category", false, "EXTENSION_CATEGORY");
        public static final Property previewCategoryProperty = new Property(17, String.class, "preview_category", false, "PREVIEW_CATEGORY");
        public static final Property userIdProperty = new Property(18, Long.class, "user_id", false, "USER_ID");
        public static final Property deletedAtProperty = new Property(19, Long.class, "deleted_at", false, "DELETED_AT");
        public static final Property tagsProperty = new Property(20, String.class, "tags", false, "TAGS");
        public static final Property lockUserProperty = new Property(21, String.class, "lock_user", false, "LOCKUSER");
        public static final Property commentsCountProperty = new Property(22, String.class, "comments_count", false, "COMMENTS_COUNT");
        public static final Property ownedByProperty = new Property(23, String.class, "owned_by", false, "OWNED_BY");
        public static final Property isShareDisabledProperty = new Property(24, Integer.class, "is_share_disabled", false, "IS_SHARE_DISABLED");
    }


    /**
     * Fixed name of the table that these properties describe.
     */
    @Override
    public String getTableName() {
        return "FILE";
    }

    @Override
    public List<Property> getProperties() {
        // Builds a fresh list on each call, in ordinal order, so list index equals ordinal. Adding
        // a column means a new Property with ordinal 25, an entry here, and matching lines in both
        // toContentValues overloads and in fromCursor.
        List<Property> properties = new ArrayList<Property>();
        properties.add(Properties.idProperty);
        properties.add(Properties.parentFolderIdProperty);
        properties.add(Properties.typeProperty);
        properties.add(Properties.nameProperty);
        properties.add(Properties.sizeProperty);
        properties.add(Properties.createdAtProperty);
        properties.add(Properties.modifiedAtProperty);
        properties.add(Properties.smallThumbnailGeneratedProperty);
        properties.add(Properties.medianThumbnailGeneratedProperty);
        properties.add(Properties.fileVersionKeyProperty);
        properties.add(Properties.permissionsProperty);
        properties.add(Properties.descriptionProperty);
        properties.add(Properties.isFrequentlyUsedItemProperty);
        properties.add(Properties.inTrashProperty);
        properties.add(Properties.frequentlyUsedItemIdProperty);
        properties.add(Properties.sharedProperty);
        properties.add(Properties.extensionCategoryProperty);
        properties.add(Properties.previewCategoryProperty);
        properties.add(Properties.userIdProperty);
        properties.add(Properties.deletedAtProperty);
        properties.add(Properties.tagsProperty);
        properties.add(Properties.lockUserProperty);
        properties.add(Properties.commentsCountProperty);
        properties.add(Properties.ownedByProperty);
        properties.add(Properties.isShareDisabledProperty);
        return properties;
    }

}

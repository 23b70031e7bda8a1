/*
 * Maps folder records to and from rows of the FOLDER table. The two toContentValues overloads turn
 * either a FolderItem or a JSONItem into ContentValues keyed by the column names in Properties.
 * fromCursor rebuilds a FolderItem by reading each column at its Property's ordinal. getProperties
 * returns the same Property objects in ordinal order, 0 to 23, so the positions it reports match
 * the ones fromCursor reads. Flags are stored as integers and read back as true only when equal to
 * 1, while tags, lock_user and owned_by are stored as JSON text.
 */
package com.cybezo.orm.egeiodao;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.cybezo.model.User;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.JSONItem;

import java.util.ArrayList;
import java.util.List;

/**
 * table for folder item
 */
public class FolderItemTableBean extends BaseTableBean {

	/**
	 * transform foldeitem to ContentValues
	 * 
	 * @param item:FolderItem
	 * @return ContentValues
	 */
	public static ContentValues toContentValues(FolderItem item) {
		// Every column is filled except owned_by and owner_enterprise_id, which are skipped when
		// the item has no owner. A key left out of ContentValues is not touched by an SQLite
		// update, and on insert that column gets its default.
		ContentValues values = new ContentValues();
		values.put(Properties.id.columnName, item.getId());
		values.put(Properties.parent_folder_id.columnName, item.getParent_folder_id());
		values.put(Properties.type.columnName, item.getType());
		values.put(Properties.name.columnName, item.getName());
		values.put(Properties.size.columnName, item.getSize());
		values.put(Properties.created_at.columnName, item.getCreated_at());
		values.put(Properties.modified_at.columnName, item.getModified_at());
		// The permissions array is flattened into one string by joinArray from BaseTableBean.
		// fromCursor splits that string on ';', so a value round-trips only if it uses that
		// separator; for example "a;b" reads back as {"a", "b"}.
		values.put(Properties.permissions.columnName,
				joinArray(item.getPermissions()));
		values.put(Properties.description.columnName, item.getDescription());

		// A true flag is written as 1 and a false one as 0, and fromCursor compares the stored
		// value with 1, so true goes in as 1 and comes back true.
		values.put(Properties.is_frequently_used_item.columnName,
				item.getIs_frequently_used_item() ? 1 : 0);
		// These flags are put as the getters return them. fromCursor reads each one with getInt
		// and treats only 1 as true.
		values.put(Properties.in_trash.columnName,
				item.getIn_trash());
		values.put(Properties.is_invited_collab_folder.columnName,
				item.getIs_invited_collab_folder());
		values.put(Properties.is_owned_collab_folder.columnName,
				item.getIs_owned_collab_folder());
		values.put(Properties.is_external_collab_folder.columnName,
				item.isExternalCollabFolder());
		values.put(Properties.frequently_used_item_id.columnName,
				item.getFrequently_used_item_id());
		values.put(Properties.shared.columnName, item.getShared());
		values.put(Properties.user_id.columnName, item.getUser_id());
		values.put(Properties.deleted_at.columnName, item.getDeleted_at());
		
		// Tags go through the item's own JSON conversion here, and fromCursor parses them back
		// with convertJsonToTags.
		values.put(Properties.tags.columnName, item.convertTagsToJson());
		// The lock user is serialized with fastjson and read back by JSON.parseObject into a User.
		values.put(Properties.lock_user.columnName, JSON.toJSONString(item.getLock_user()));
		values.put(Properties.folder_type.columnName, item.getFolder_type());
		// The owner's enterprise id is copied into its own column, next to the full owner JSON.
		if (item.getOwned_by() != null) {
			values.put(Properties.owned_by.columnName, JSON.toJSONString(item.getOwned_by()));
			values.put(Properties.owner_enterprise_id.columnName, item.getOwned_by().getEnterprise_id());
		}

		// Written as 1 or 0 and read back with the same comparison with 1 as the other flags.
		values.put(Properties.is_share_disabled.columnName, item.is_share_disabled() ? 1 : 0);
		return values;
	}

	/**
	 * transform JSONfoldeitem to ContentValues
	 * 
	 * @param item:JSONItem
	 * @return ContentValues
	 */
	public static ContentValues toContentValues(JSONItem item) {
		// Fills the same columns as the FolderItem overload, but reads the JSON model's public
		// fields instead of getters.
		ContentValues values = new ContentValues();
		values.put(Properties.id.columnName, item.id);
		values.put(Properties.parent_folder_id.columnName, item.parent_folder_id);
		values.put(Properties.type.columnName, item.type);
		values.put(Properties.name.columnName, item.name);
		values.put(Properties.size.columnName, item.size);
		values.put(Properties.created_at.columnName, item.created_at);
		values.put(Properties.modified_at.columnName, item.modified_at);
		values.put(Properties.permissions.columnName, joinArray(item.permissions));
		values.put(Properties.description.columnName, item.description);

		// A null Boolean counts as false here, so a missing flag is stored as 0.
		values.put(Properties.is_frequently_used_item.columnName,
				item.is_frequently_used_item != null && item.is_frequently_used_item ? 1 : 0);
		values.put(Properties.in_trash.columnName, item.in_trash);
		values.put(Properties.is_invited_collab_folder.columnName,
				item.is_invited_collab_folder);
		values.put(Properties.is_owned_collab_folder.columnName,
				item.is_owned_collab_folder);
		values.put(Properties.is_external_collab_folder.columnName,
				item.is_external_collab_folder);
		values.put(Properties.frequently_used_item_id.columnName,
				item.frequently_used_item_id);
		values.put(Properties.shared.columnName, item.shared);
		values.put(Properties.user_id.columnName, item.user_id);
		values.put(Properties.deleted_at.columnName, item.deleted_at);
		// Tags are serialized directly with fastjson here, not through convertTagsToJson as in the
		// other overload. Rows from both overloads are read back by the same convertJsonToTags.
		values.put(Properties.tags.columnName,  JSON.toJSONString(item.tags));
		values.put(Properties.lock_user.columnName, JSON.toJSONString(item.lock_user));
		values.put(Properties.folder_type.columnName, item.folder_type);
		// As in the other overload, both owner columns are left out when owned_by is null.
		if (item.owned_by != null) {
			values.put(Properties.owned_by.columnName, JSON.toJSONString(item.owned_by));
			values.put(Properties.owner_enterprise_id.columnName, item.owned_by.getEnterprise_id());
		}
		values.put(Properties.is_share_disabled.columnName, item.is_share_disabled ? 1 : 0);
		return values;
	}

	/**
	 * transform a cursor to FolderItem
	 * 
	 * @param cursor:Cursor
	 * @return FolderItem
	 */
	public static FolderItem fromCursor(Cursor cursor) {
		// Reads every column by its Property ordinal, not by name. The cursor must therefore list
		// its columns in getProperties order, or each value lands on the wrong setter; for
		// example, name is always taken from position 3.
		FolderItem item = new FolderItem();
		item.setId(cursor.getLong(Properties.id.ordinal));
		item.setParent_folder_id(cursor
				.getLong(Properties.parent_folder_id.ordinal));
		item.setType(cursor.getString(Properties.type.ordinal));
		item.setName(cursor.getString(Properties.name.ordinal));
		item.setSize(cursor.getLong(Properties.size.ordinal));
		item.setCreated_at(cursor.getLong(Properties.created_at.ordinal));
		item.setModified_at(cursor.getLong(Properties.modified_at.ordinal));
		// Splits the stored string on ';' to rebuild the permissions array.
		item.setPermissions(cursor.getString(Properties.permissions.ordinal).split(";"));
		item.setDescription(cursor.getString(Properties.description.ordinal));
		// Any stored value other than 1, including 0, gives false.
		item.setIs_frequently_used_item(cursor
				.getInt(Properties.is_frequently_used_item.ordinal) == 1);
		item.setIn_trash(cursor.getInt(Properties.in_trash.ordinal) == 1);
		item.setIs_invited_collab_folder(cursor
				.getInt(Properties.is_invited_collab_folder.ordinal) == 1);
		item.setIs_owned_collab_folder(cursor
				.getInt(Properties.is_owned_collab_folder.ordinal) == 1);
		item.setIs_external_collab_folder(cursor
				.getInt(Properties.is_external_collab_folder.ordinal) == 1);
		item.setFrequently_used_item_id(cursor
				.getInt(Properties.frequently_used_item_id.ordinal));
		item.setShared(cursor.getInt(Properties.shared.ordinal));
		item.setUser_id(cursor.getLong(Properties.user_id.ordinal));
		item.setDeleted_at(cursor.getLong(Properties.deleted_at.ordinal));
		item.setTags(item.convertJsonToTags(cursor.getString(Properties.tags.ordinal)));
		item.setLock_user(JSON.parseObject(cursor.getString(Properties.lock_user.ordinal), User.class));
		item.setFolder_type(cursor.getString(Properties.folder_type.ordinal));
		// Only the owner JSON sets owned_by. The owner_enterprise_id column is not read back here.
		item.setOwned_by(JSON.parseObject(cursor.getString(Properties.owned_by.ordinal), User.class));
		item.setIs_share_disabled(cursor.getInt(Properties.is_share_disabled.ordinal) == 1);
		return item;
	}

	@Override
	public String getTableName() {
		return "FOLDER";
	}

	@Override
	public List<Property> getProperties() {
		// Columns are added in ordinal order, 0 through 23, the order fromCursor expects. A new
		// column needs a Property with the next ordinal, an entry here and matching lines in all
		// three conversion methods.
		List<Property> properties = new ArrayList<Property>();
		properties.add(Properties.id);
		properties.add(Properties.parent_folder_id);
		properties.add(Properties.type);
		properties.add(Properties.name);
		properties.add(Properties.size);
		properties.add(Properties.created_at);
		properties.add(Properties.modified_at);
		properties.add(Properties.permissions);
		properties.add(Properties.description);
		properties.add(Properties.is_frequently_used_item);
		properties.add(Properties.in_trash);
		properties.add(Properties.is_invited_collab_folder);
		properties.add(Properties.is_owned_collab_folder);
		properties.add(Properties.is_external_collab_folder);
		properties.add(Properties.frequently_used_item_id);
		properties.add(Properties.shared);
		properties.add(Properties.user_id);
		properties.add(Properties.deleted_at);
		properties.add(Properties.tags);
		properties.add(Properties.lock_user);
		properties.add(Properties.folder_type);
		properties.add(Properties.owned_by);
		properties.add(Properties.owner_enterprise_id);
        properties.add(Properties.is_share_disabled);
		return properties;
	}

	/**
	 * columns of the FOLDER table
	 */
	public static class Properties {
		/**
		 * Each Property holds its position in the row, its Java type, a name matching the field, a
		 * flag set true only for id in this class, and the SQL column name. toContentValues keys
		 * on the column name and fromCursor reads by the position.
		 */
		public static final Property id = new Property(0, Long.class, "id", true, "id");
		/**
		 * The field is named parent_folder_id but its column is PARENT_ID, so SQL written by hand
		 * must use columnName.
		 */
		public static final Property parent_folder_id = new Property(1, Long.class, "parent_folder_id", false, "PARENT_ID");
		public static final Property type = new Property(2, String.class, "type", false, "TYPE");
		public static final Property name = new Property(3, String.class, "name", false, "NAME");
		public static final Property size = new Property(4, Long.class, "size", false, "SIZE");
		public static final Property created_at = new Property(5, Long.class, "created_at", false, "CREATED_AT");
		public static final Property modified_at = new Property(6, Long.class, "modified_at", false, "MODIFIED_AT");
		public static final Property permissions = new Property(7, String.class, "permissions", false, "PERMISSIONS");
		public static final Property description = new Property(8, String.class, "description", false, "DESCRIPTION");
		public static final Property is_frequently_used_item = new Property(9, Integer.class, "is_frequently_used_item", false, "IS_FREQUENTLY_USED_ITEM");
		/**
		 * in_trash is declared Boolean while the neighbouring flags are Integer, but every one of
		 * them is read back with getInt and compared with 1.
		 */
		public static final Property in_trash = new Property(10, Boolean.class, "in_trash", false, "IN_TRASH");
		public static final Property is_invited_collab_folder = new Property(11, Integer.class, "is_invited_collab_folder", false, "IS_INVITED_COLLAB_FOLDER");
		public static final Property is_owned_collab_folder = new Property(12, Integer.class, "is_owned_collab_folder", false, "IS_OWNED_COLLAB_FOLDER");
		public static final Property is_external_collab_folder = new Property(13, Integer.class, "is_external_collab_folder", false, "IS_EXTERNAL_COLLAB_FOLDER");
		public static final Property frequently_used_item_id = new Property(14, Integer.class, "frequently_used_item_id", false, "FREQUENTLY_USED_ITEM_ID");
		public static final Property shared = new Property(15, Integer.class, "shared", false, "SHARED");
		public static final Property user_id = new Property(16, Long.class, "user_id", false, "USER_ID");
		public static final Property deleted_at = new Property(17, Long.class, "deleted_at", false, "DELETED_AT");
		public static final Property tags = new Property(18, String.class, "tags", false, "TAGS");
		public static final Property lock_user = new Property(19, String.class, "lock_user", false, "LOCKUSER");
		public static final Property folder_type = new Property(20, String.class, "folder_type", false, "FOLDERTYPE");
		public static final Property owned_by = new Property(21, String.class, "owned_by", false, "OWNED_BY");
		public static final Property owner_enterprise_id = new Property(22, Long.class, "owner_enterprise_id", false, "OWNER_ENTERPRISE_ID");
		public static final Property is_share_disabled = new Property(23, Integer.class, "is_share_disabled", false, "IS_SHARE_DISABLED");
	}
}

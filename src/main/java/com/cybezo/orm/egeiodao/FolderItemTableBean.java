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
		ContentValues values = new ContentValues();
		values.put(FolderItemTableBean$Properties.id.columnName, item.getId());
		values.put(FolderItemTableBean$Properties.parent_folder_id.columnName, item.getParent_folder_id());
		values.put(FolderItemTableBean$Properties.type.columnName, item.getType());
		values.put(FolderItemTableBean$Properties.name.columnName, item.getName());
		values.put(FolderItemTableBean$Properties.size.columnName, item.getSize());
		values.put(FolderItemTableBean$Properties.created_at.columnName, item.getCreated_at());
		values.put(FolderItemTableBean$Properties.modified_at.columnName, item.getModified_at());
		// Permissions are flattened to one string; fromCursor splits it on ";" again, so the
		// separator written here must stay ";" for the round trip to work.
		values.put(FolderItemTableBean$Properties.permissions.columnName,
				joinArray(item.getPermissions()));
		values.put(FolderItemTableBean$Properties.description.columnName, item.getDescription());

		// The flag is stored as 1 or 0, and fromCursor treats only 1 as true.
		values.put(FolderItemTableBean$Properties.is_frequently_used_item.columnName,
				item.getIs_frequently_used_item() ? 1 : 0);
		values.put(FolderItemTableBean$Properties.in_trash.columnName,
				item.getIn_trash());
		values.put(FolderItemTableBean$Properties.is_invited_collab_folder.columnName,
				item.getIs_invited_collab_folder());
		values.put(FolderItemTableBean$Properties.is_owned_collab_folder.columnName,
				item.getIs_owned_collab_folder());
		values.put(FolderItemTableBean$Properties.is_external_collab_folder.columnName,
				item.isExternalCollabFolder());
		values.put(FolderItemTableBean$Properties.frequently_used_item_id.columnName,
				item.getFrequently_used_item_id());
		values.put(FolderItemTableBean$Properties.shared.columnName, item.getShared());
		values.put(FolderItemTableBean$Properties.user_id.columnName, item.getUser_id());
		values.put(FolderItemTableBean$Properties.deleted_at.columnName, item.getDeleted_at());
		
		// Tags are stored as JSON text and read back with convertJsonToTags, so both sides must
		// agree on the format.
		values.put(FolderItemTableBean$Properties.tags.columnName, item.convertTagsToJson());
		// A null lock user is still serialized, and the stored JSON is parsed back into a User in
		// fromCursor.
		values.put(FolderItemTableBean$Properties.lock_user.columnName, JSON.toJSONString(item.getLock_user()));
		values.put(FolderItemTableBean$Properties.folder_type.columnName, item.getFolder_type());
		// Owner columns are left out when there is no owner, so the row keeps whatever the insert
		// or update default gives those columns.
		if (item.getOwned_by() != null) {
			values.put(FolderItemTableBean$Properties.owned_by.columnName, JSON.toJSONString(item.getOwned_by()));
			// The owner's enterprise id gets its own column, separate from the JSON copy, so it
			// can be used in queries.
			values.put(FolderItemTableBean$Properties.owner_enterprise_id.columnName, item.getOwned_by().getEnterprise_id());
		}

		values.put(FolderItemTableBean$Properties.is_share_disabled.columnName, item.is_share_disabled() ? 1 : 0);
		return values;
	}

	/**
	 * transform JSONfoldeitem to ContentValues
	 * 
	 * @param item:JSONItem
	 * @return ContentValues
	 */
	public static ContentValues toContentValues(JSONItem item) {
		ContentValues values = new ContentValues();
		values.put(FolderItemTableBean$Properties.id.columnName, item.id);
		values.put(FolderItemTableBean$Properties.parent_folder_id.columnName, item.parent_folder_id);
		values.put(FolderItemTableBean$Properties.type.columnName, item.type);
		values.put(FolderItemTableBean$Properties.name.columnName, item.name);
		values.put(FolderItemTableBean$Properties.size.columnName, item.size);
		values.put(FolderItemTableBean$Properties.created_at.columnName, item.created_at);
		values.put(FolderItemTableBean$Properties.modified_at.columnName, item.modified_at);
		values.put(FolderItemTableBean$Properties.permissions.columnName, joinArray(item.permissions));
		values.put(FolderItemTableBean$Properties.description.columnName, item.description);

		// A null flag is stored as 0, not as SQL NULL.
		values.put(FolderItemTableBean$Properties.is_frequently_used_item.columnName,
				item.is_frequently_used_item != null && item.is_frequently_used_item ? 1 : 0);
		values.put(FolderItemTableBean$Properties.in_trash.columnName, item.in_trash);
		values.put(FolderItemTableBean$Properties.is_invited_collab_folder.columnName,
				item.is_invited_collab_folder);
		values.put(FolderItemTableBean$Properties.is_owned_collab_folder.columnName,
				item.is_owned_collab_folder);
		values.put(FolderItemTableBean$Properties.is_external_collab_folder.columnName,
				item.is_external_collab_folder);
		values.put(FolderItemTableBean$Properties.frequently_used_item_id.columnName,
				item.frequently_used_item_id);
		values.put(FolderItemTableBean$Properties.shared.columnName, item.shared);
		values.put(FolderItemTableBean$Properties.user_id.columnName, item.user_id);
		values.put(FolderItemTableBean$Properties.deleted_at.columnName, item.deleted_at);
		// Unlike the FolderItem overload, tags are serialized directly with fastjson here, so
		// convertJsonToTags must read this form too.
		values.put(FolderItemTableBean$Properties.tags.columnName,  JSON.toJSONString(item.tags));
		values.put(FolderItemTableBean$Properties.lock_user.columnName, JSON.toJSONString(item.lock_user));
		values.put(FolderItemTableBean$Properties.folder_type.columnName, item.folder_type);
		if (item.owned_by != null) {
			values.put(FolderItemTableBean$Properties.owned_by.columnName, JSON.toJSONString(item.owned_by));
			values.put(FolderItemTableBean$Properties.owner_enterprise_id.columnName, item.owned_by.getEnterprise_id());
		}
		// Unboxed directly, so a null is_share_disabled would throw here.
		values.put(FolderItemTableBean$Properties.is_share_disabled.columnName, item.is_share_disabled ? 1 : 0);
		return values;
	}

	/**
	 * transform a cursor to FolderItem
	 * 
	 * @param cursor:Cursor
	 * @return FolderItem
	 */
	public static FolderItem fromCursor(Cursor cursor) {
		FolderItem item = new FolderItem();
		item.setId(cursor.getLong(FolderItemTableBean$Properties.id.ordinal));
		item.setParent_folder_id(cursor
				.getLong(FolderItemTableBean$Properties.parent_folder_id.ordinal));
		item.setType(cursor.getString(FolderItemTableBean$Properties.type.ordinal));
		item.setName(cursor.getString(FolderItemTableBean$Properties.name.ordinal));
		item.setSize(cursor.getLong(FolderItemTableBean$Properties.size.ordinal));
		item.setCreated_at(cursor.getLong(FolderItemTableBean$Properties.created_at.ordinal));
		item.setModified_at(cursor.getLong(FolderItemTableBean$Properties.modified_at.ordinal));
		// A NULL permissions column would make split throw; an empty string yields a one-element
		// array holding "".
		item.setPermissions(cursor.getString(FolderItemTableBean$Properties.permissions.ordinal).split(";"));
		item.setDescription(cursor.getString(FolderItemTableBean$Properties.description.ordinal));
		// Any stored value other than 1, including NULL read as 0, becomes false.
		item.setIs_frequently_used_item(cursor
				.getInt(FolderItemTableBean$Properties.is_frequently_used_item.ordinal) == 1);
		item.setIn_trash(cursor.getInt(FolderItemTableBean$Properties.in_trash.ordinal) == 1);
		item.setIs_invited_collab_folder(cursor
				.getInt(FolderItemTableBean$Properties.is_invited_collab_folder.ordinal) == 1);
		item.setIs_owned_collab_folder(cursor
				.getInt(FolderItemTableBean$Properties.is_owned_collab_folder.ordinal) == 1);
		item.setIs_external_collab_folder(cursor
				.getInt(FolderItemTableBean$Properties.is_external_collab_folder.ordinal) == 1);
		item.setFrequently_used_item_id(cursor
				.getInt(FolderItemTableBean$Properties.frequently_used_item_id.ordinal));
		item.setShared(cursor.getInt(FolderItemTableBean$Properties.shared.ordinal));
		item.setUser_id(cursor.getLong(FolderItemTableBean$Properties.user_id.ordinal));
		item.setDeleted_at(cursor.getLong(FolderItemTableBean$Properties.deleted_at.ordinal));
		item.setTags(item.convertJsonToTags(cursor.getString(FolderItemTableBean$Properties.tags.ordinal)));
		// The stored JSON is parsed back into User objects; a NULL owned_by column yields a null
		// owner.
		item.setLock_user(JSON.parseObject(cursor.getString(FolderItemTableBean$Properties.lock_user.ordinal), User.class));
		item.setFolder_type(cursor.getString(FolderItemTableBean$Properties.folder_type.ordinal));
		item.setOwned_by(JSON.parseObject(cursor.getString(FolderItemTableBean$Properties.owned_by.ordinal), User.class));
		item.setIs_share_disabled(cursor.getInt(FolderItemTableBean$Properties.is_share_disabled.ordinal) == 1);
		return item;
	}

	@Override
	public String getTableName() {
		return "FOLDER";
	}

	@Override
	public List<Property> getProperties() {
		List<Property> properties = new ArrayList<Property>();
		properties.add(FolderItemTableBean$Properties.id);
		properties.add(FolderItemTableBean$Properties.parent_folder_id);
		properties.add(FolderItemTableBean$Properties.type);
		properties.add(FolderItemTableBean$Properties.name);
		properties.add(FolderItemTableBean$Properties.size);
		properties.add(FolderItemTableBean$Properties.created_at);
		properties.add(FolderItemTableBean$Properties.modified_at);
		properties.add(FolderItemTableBean$Properties.permissions);
		properties.add(FolderItemTableBean$Properties.description);
		properties.add(FolderItemTableBean$Properties.is_frequently_used_item);
		properties.add(FolderItemTableBean$Properties.in_trash);
		properties.add(FolderItemTableBean$Properties.is_invited_collab_folder);
		properties.add(FolderItemTableBean$Properties.is_owned_collab_folder);
		properties.add(FolderItemTableBean$Properties.is_external_collab_folder);
		properties.add(FolderItemTableBean$Properties.frequently_used_item_id);
		properties.add(FolderItemTableBean$Properties.shared);
		properties.add(FolderItemTableBean$Properties.user_id);
		properties.add(FolderItemTableBean$Properties.deleted_at);
		properties.add(FolderItemTableBean$Properties.tags);
		properties.add(FolderItemTableBean$Properties.lock_user);
		properties.add(FolderItemTableBean$Properties.folder_type);
		properties.add(FolderItemTableBean$Properties.owned_by);
		properties.add(FolderItemTableBean$Properties.owner_enterprise_id);
        properties.add(FolderItemTableBean$Properties.is_share_disabled);
		return properties;
	}
}

/*
 * Maps LocalItem records to and from rows of the LOCAL_HOS table. toContentValues writes all
 * fourteen columns keyed by the Properties column names. fromCursor rebuilds a LocalItem by
 * reading each column at its Property ordinal. getProperties lists the same Property objects in
 * ordinal order, 0 to 13, so both sides agree on column positions.
 */
package com.cybezo.orm.egeiodao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.LocalItem;

import java.util.ArrayList;
import java.util.List;

public class LocalHosTableBean extends BaseTableBean {

	/**
	 * The item's index goes into _id, the only column flagged true in Properties, while its file
	 * id goes into ITEM_ID.
	 */
	public static ContentValues toContentValues(LocalItem item) {
		ContentValues values = new ContentValues();
		values.put(Properties.index.columnName, item.getIndex());
		values.put(Properties.id.columnName, item.getFile_id());
		values.put(Properties.parent_folder_id.columnName, item.getParent_folder_id());
		values.put(Properties.format.columnName, item.getFormat());
		values.put(Properties.name.columnName, item.getName());
		values.put(Properties.size.columnName, item.getSize());
		values.put(Properties.created_at.columnName, item.getCreated_at());
		values.put(Properties.modified_at.columnName, item.getModified_at());
		values.put(Properties.file_version_key.columnName,
				item.getFile_version_key());
		values.put(Properties.path.columnName, item.getPath());
		values.put(Properties.kind.columnName, item.getKind());
		values.put(Properties.state.columnName, item.getState());

		values.put(Properties.extension_category.columnName,
				item.getExtension_category());
		values.put(Properties.preview_category.columnName, item.getPreview_category());
		return values;
	}

	public static LocalItem fromCursor(Cursor cursor) {
		// The item is built with a fresh, empty FileItem attached before any field is set. Unlike
		// OfflineTableBean.fromCursor, nothing here copies values into that FileItem explicitly.
		LocalItem item = new LocalItem();
		
		item.setFileItem(new FileItem());
		
		// Positions come from the Properties ordinals, so the cursor's columns must follow
		// getProperties order; for example, the file id is read from position 1 and the index from
		// position 0.
		item.setIndex(cursor.getLong(Properties.index.ordinal));
		item.setFile_id(cursor.getLong(Properties.id.ordinal));
		item.setParent_folder_id(cursor.getLong(Properties.parent_folder_id.ordinal));
		item.setFormat(cursor.getString(Properties.format.ordinal));
		item.setName(cursor.getString(Properties.name.ordinal));
		item.setSize(cursor.getLong(Properties.size.ordinal));
		item.setCreated_at(cursor.getLong(Properties.created_at.ordinal));
		item.setModified_at(cursor.getLong(Properties.modified_at.ordinal));
		item.setFile_version_key(cursor.getString(Properties.file_version_key.ordinal));
		item.setPath(cursor.getString(Properties.path.ordinal));
		item.setKind(cursor.getString(Properties.kind.ordinal));
		item.setState(cursor.getString(Properties.state.ordinal));

		// The two category strings are read at ordinals 12 and 13, the last two columns.
		item.setExtension_category(cursor
				.getString(Properties.extension_category.ordinal));
		item.setPreview_category(cursor.getString(Properties.preview_category.ordinal));
		return item;
	}

	@Override
	public String getTableName() {
		return "LOCAL_HOS";
	}

	@Override
	public List<Property> getProperties() {
		// The order matches ordinals 0 to 13. Adding a column means a new ordinal, an entry here
		// and a line in each converter.
		List<Property> properties = new ArrayList<Property>();
		properties.add(Properties.index);
		properties.add(Properties.id);
		properties.add(Properties.parent_folder_id);
		properties.add(Properties.format);
		properties.add(Properties.name);
		properties.add(Properties.size);
		properties.add(Properties.created_at);
		properties.add(Properties.modified_at);
		properties.add(Properties.file_version_key);
		properties.add(Properties.path);
		properties.add(Properties.kind);
		properties.add(Properties.state);
		properties.add(Properties.extension_category);
		properties.add(Properties.preview_category);
		return properties;
	}

	public static class Properties {
		/**
		 * Field names and column names differ for the first two columns: index is stored as _id
		 * and id as ITEM_ID.
		 */
		public static final Property index = new Property(0, Long.class, "index", true, "_id");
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
}

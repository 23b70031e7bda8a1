package com.cybezo.orm.egeiodao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.LocalItem;

import java.util.ArrayList;
import java.util.List;

public class LocalHosTableBean extends BaseTableBean {

	/**
	 * Both the local index key and the file id are written; index is the row key, id goes to
	 * ITEM_ID.
	 */
	public static ContentValues toContentValues(LocalItem item) {
		ContentValues values = new ContentValues();
		values.put(LocalHosTableBean$Properties.index.columnName, item.getIndex());
		values.put(LocalHosTableBean$Properties.id.columnName, item.getFile_id());
		values.put(LocalHosTableBean$Properties.parent_folder_id.columnName, item.getParent_folder_id());
		values.put(LocalHosTableBean$Properties.format.columnName, item.getFormat());
		values.put(LocalHosTableBean$Properties.name.columnName, item.getName());
		values.put(LocalHosTableBean$Properties.size.columnName, item.getSize());
		values.put(LocalHosTableBean$Properties.created_at.columnName, item.getCreated_at());
		values.put(LocalHosTableBean$Properties.modified_at.columnName, item.getModified_at());
		values.put(LocalHosTableBean$Properties.file_version_key.columnName,
				item.getFile_version_key());
		values.put(LocalHosTableBean$Properties.path.columnName, item.getPath());
		values.put(LocalHosTableBean$Properties.kind.columnName, item.getKind());
		values.put(LocalHosTableBean$Properties.state.columnName, item.getState());

		values.put(LocalHosTableBean$Properties.extension_category.columnName,
				item.getExtension_category());
		values.put(LocalHosTableBean$Properties.preview_category.columnName, item.getPreview_category());
		return values;
	}

	/**
	 * Reads by ordinal, so the cursor needs every LOCAL_HOS column in getProperties order.
	 */
	public static LocalItem fromCursor(Cursor cursor) {
		LocalItem item = new LocalItem();
		
		// A fresh empty FileItem is attached so callers get a non-null one; none of its fields are
		// filled here, unlike OfflineTableBean.
		item.setFileitem(new FileItem());
		
		item.setIndex(cursor.getLong(LocalHosTableBean$Properties.index.ordinal));
		item.setFile_id(cursor.getLong(LocalHosTableBean$Properties.id.ordinal));
		item.setParent_folder_id(cursor.getLong(LocalHosTableBean$Properties.parent_folder_id.ordinal));
		item.setFormat(cursor.getString(LocalHosTableBean$Properties.format.ordinal));
		item.setName(cursor.getString(LocalHosTableBean$Properties.name.ordinal));
		item.setSize(cursor.getLong(LocalHosTableBean$Properties.size.ordinal));
		item.setCreated_at(cursor.getLong(LocalHosTableBean$Properties.created_at.ordinal));
		item.setModified_at(cursor.getLong(LocalHosTableBean$Properties.modified_at.ordinal));
		item.setFile_version_key(cursor.getString(LocalHosTableBean$Properties.file_version_key.ordinal));
		item.setPath(cursor.getString(LocalHosTableBean$Properties.path.ordinal));
		item.setKind(cursor.getString(LocalHosTableBean$Properties.kind.ordinal));
		item.setState(cursor.getString(LocalHosTableBean$Properties.state.ordinal));

		item.setExtension_category(cursor
				.getString(LocalHosTableBean$Properties.extension_category.ordinal));
		item.setPreview_category(cursor.getString(LocalHosTableBean$Properties.preview_category.ordinal));
		return item;
	}

	@Override
	public String getTableName() {
		return "LOCAL_HOS";
	}

	@Override
	public List<Property> getProperties() {
		List<Property> properties = new ArrayList<Property>();
		properties.add(LocalHosTableBean$Properties.index);
		properties.add(LocalHosTableBean$Properties.id);
		properties.add(LocalHosTableBean$Properties.parent_folder_id);
		properties.add(LocalHosTableBean$Properties.format);
		properties.add(LocalHosTableBean$Properties.name);
		properties.add(LocalHosTableBean$Properties.size);
		properties.add(LocalHosTableBean$Properties.created_at);
		properties.add(LocalHosTableBean$Properties.modified_at);
		properties.add(LocalHosTableBean$Properties.file_version_key);
		properties.add(LocalHosTableBean$Properties.path);
		properties.add(LocalHosTableBean$Properties.kind);
		properties.add(LocalHosTableBean$Properties.state);
		properties.add(LocalHosTableBean$Properties.extension_category);
		properties.add(LocalHosTableBean$Properties.preview_category);
		return properties;
	}
}

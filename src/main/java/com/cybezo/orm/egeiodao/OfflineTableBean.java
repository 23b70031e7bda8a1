package com.cybezo.orm.egeiodao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.LocalItem;

import java.util.ArrayList;
import java.util.List;

public class OfflineTableBean extends BaseTableBean {

	/**
	 * Format is written only when non-null, so on an update an existing format value stays in
	 * place instead of being cleared.
	 */
	public static ContentValues toContentValues(LocalItem item) {
		ContentValues values = new ContentValues();
		values.put(OfflineTableBean$Properties.index.columnName, item.getIndex());
		values.put(OfflineTableBean$Properties.id.columnName, item.getFile_id());
		values.put(OfflineTableBean$Properties.name.columnName, item.getName());
		values.put(OfflineTableBean$Properties.file_version_key.columnName,item.getFile_version_key());
		values.put(OfflineTableBean$Properties.path.columnName, item.getPath());
		values.put(OfflineTableBean$Properties.kind.columnName, item.getKind());
		values.put(OfflineTableBean$Properties.state.columnName, item.getState());
		values.put(OfflineTableBean$Properties.size.columnName, item.getSize());
		if(item.getFormat()!=null){
			values.put(OfflineTableBean$Properties.format.columnName, item.getFormat());
		}
		return values;
	}

	/**
	 * Reads by ordinal, so the cursor needs all OFFLINE columns in getProperties order.
	 */
	public static LocalItem fromCursor(Cursor cursor) {

		LocalItem item = new LocalItem();
		FileItem fileitem=new FileItem();
		item.setFileitem(fileitem);
		item.setIndex(cursor.getLong(OfflineTableBean$Properties.index.ordinal));
		item.setFile_id(cursor.getLong(OfflineTableBean$Properties.id.ordinal));
		item.setName(cursor.getString(OfflineTableBean$Properties.name.ordinal));
		item.setFile_version_key(cursor.getString(OfflineTableBean$Properties.file_version_key.ordinal));
		item.setPath(cursor.getString(OfflineTableBean$Properties.path.ordinal));
		item.setKind(cursor.getString(OfflineTableBean$Properties.kind.ordinal));
		item.setState(cursor.getString(OfflineTableBean$Properties.state.ordinal));
		item.setFormat(cursor.getString(OfflineTableBean$Properties.format.ordinal));
		item.setSize(cursor.getLong(OfflineTableBean$Properties.size.ordinal));
		//convert to fileitem
		fileitem.setId(item.getFile_id());
		fileitem.setFile_version_key(item.getFile_version_key());
		fileitem.setName(item.getName());
		return item;
	}

	@Override
	public String getTableName() {
		return "OFFLINE";
	}

	@Override
	public List<Property> getProperties() {
		List<Property> properties = new ArrayList<Property>();
		properties.add(OfflineTableBean$Properties.index);
		properties.add(OfflineTableBean$Properties.id);
		properties.add(OfflineTableBean$Properties.name);
		properties.add(OfflineTableBean$Properties.file_version_key);
		properties.add(OfflineTableBean$Properties.path);
		properties.add(OfflineTableBean$Properties.kind);
		properties.add(OfflineTableBean$Properties.state);
		properties.add(OfflineTableBean$Properties.format);
		properties.add(OfflineTableBean$Properties.size);
		return properties;
	}
}

/*
 * Maps LocalItem records to and from rows of the OFFLINE table, which holds fewer columns than
 * LOCAL_HOS. fromCursor reads each column at its Property ordinal, then copies the file id,
 * version key and name into the attached FileItem. getProperties lists the columns in ordinal
 * order, 0 to 8.
 */
package com.cybezo.orm.egeiodao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.LocalItem;

import java.util.ArrayList;
import java.util.List;

public class OfflineTableBean extends BaseTableBean {

	/**
	 * The index goes into _id and the file id into ITEM_ID, as in LocalHosTableBean.
	 */
	public static ContentValues toContentValues(LocalItem item) {
		ContentValues values = new ContentValues();
		values.put(Properties.index.columnName, item.getIndex());
		values.put(Properties.id.columnName, item.getFile_id());
		values.put(Properties.name.columnName, item.getName());
		values.put(Properties.file_version_key.columnName,item.getFile_version_key());
		values.put(Properties.path.columnName, item.getPath());
		values.put(Properties.kind.columnName, item.getKind());
		values.put(Properties.state.columnName, item.getState());
		values.put(Properties.size.columnName, item.getSize());
		// The format is put only when it is non-null. An update then keeps the format the row
		// already had, and an insert leaves the column at its default.
		if(item.getFormat()!=null){
			values.put(Properties.format.columnName, item.getFormat());
		}
		return values;
	}

	public static LocalItem fromCursor(Cursor cursor) {

		LocalItem item = new LocalItem();
		// The FileItem is attached before the reads and filled at the end. It gets only the file
		// id, version key and name; its other fields stay at their defaults.
		FileItem fileitem=new FileItem();
		item.setFileItem(fileitem);
		item.setIndex(cursor.getLong(Properties.index.ordinal));
		item.setFile_id(cursor.getLong(Properties.id.ordinal));
		item.setName(cursor.getString(Properties.name.ordinal));
		item.setFile_version_key(cursor.getString(Properties.file_version_key.ordinal));
		item.setPath(cursor.getString(Properties.path.ordinal));
		item.setKind(cursor.getString(Properties.kind.ordinal));
		item.setState(cursor.getString(Properties.state.ordinal));
		item.setFormat(cursor.getString(Properties.format.ordinal));
		item.setSize(cursor.getLong(Properties.size.ordinal));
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
		// The order matches the ordinals, with format at 7 before size at 8, which is also the
		// order fromCursor relies on.
		List<Property> properties = new ArrayList<Property>();
		properties.add(Properties.index);
		properties.add(Properties.id);
		properties.add(Properties.name);
		properties.add(Properties.file_version_key);
		properties.add(Properties.path);
		properties.add(Properties.kind);
		properties.add(Properties.state);
		properties.add(Properties.format);
		properties.add(Properties.size);
		return properties;
	}

	public static class Properties {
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
}

/*
 * Maps Message records to and from rows of the MESSAGE table. toContentValues puts ten fields
 * under the Properties column names. fromCursor reads them back by each Property's ordinal, so a
 * cursor must list the columns in the order getProperties returns, 0 to 9. include_current_user is
 * the only boolean, and it comes back true only when its stored integer is 1.
 */
package com.cybezo.orm.egeiodao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybezo.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * table for message
 */
public class MessageTableBean extends BaseTableBean {

	/**
	 * transform Message to ContentValues
	 * 
	 * @param message:Message
	 * @return ContentValues
	 */
	public static ContentValues toContentValues(Message message) {
		// The message id goes into _id, the only column flagged true in Properties.
		ContentValues values = new ContentValues();
		values.put(Properties.id.columnName, message.getId());
		values.put(Properties.modified_at.columnName, message.getModified_at());
		values.put(Properties.type.columnName, message.getType());
		values.put(Properties.object_typed_id.columnName,
				message.getObject_typed_id());
		values.put(Properties.unread_count.columnName, message.getUnread_count());
		values.put(Properties.most_recent_message.columnName,
				message.getMost_recent_message());
		values.put(Properties.item_count.columnName, message.getItem_count());
		values.put(Properties.frist_item_name.columnName,
				message.getFrist_item_name());
		values.put(Properties.review_owner_id.columnName,
				message.getReview_owner_id());
		// A Java boolean in ContentValues is stored by SQLite as the integer 1 or 0, which
		// fromCursor compares with 1.
		values.put(Properties.include_current_user.columnName,
				message.isInclude_current_user());
		return values;
	}

	/**
	 * transform a cursor to Message
	 * 
	 * @param cursor:Cursor
	 * @return Message
	 */
	public static Message fromCursor(Cursor cursor) {
		// Reads by ordinal, not by column name, so a query with another column order would hand
		// values to the wrong setters; for example, unread_count is always taken from position 4.
		Message message = new Message();
		message.setId(cursor.getLong(Properties.id.ordinal));
		message.setModified_at(cursor.getLong(Properties.modified_at.ordinal));
		message.setType(cursor.getString(Properties.type.ordinal));
		message.setObject_typed_id(cursor.getString(Properties.object_typed_id.ordinal));
		message.setUnread_count(cursor.getInt(Properties.unread_count.ordinal));
		message.setMost_recent_message(cursor.getString(Properties.most_recent_message.ordinal));
		message.setItem_count(cursor.getInt(Properties.item_count.ordinal));
		message.setFrist_item_name(cursor.getString(Properties.frist_item_name.ordinal));
		message.setReview_owner_id(cursor.getLong(Properties.review_owner_id.ordinal));
		// Any stored value other than 1 gives false.
		message.setInclude_current_user((cursor.getInt(Properties.include_current_user.ordinal)==1)?true:false);
		return message;
	}

	@Override
	public String getTableName() {
		return "MESSAGE";
	}

	@Override
	public List<Property> getProperties() {
		// The order here matches ordinals 0 to 9 and the positions fromCursor reads.
		List<Property> properties = new ArrayList<Property>();
		properties.add(Properties.id);
		properties.add(Properties.modified_at);
		properties.add(Properties.type);
		properties.add(Properties.object_typed_id);
		properties.add(Properties.unread_count);
		properties.add(Properties.most_recent_message);
		properties.add(Properties.item_count);
		properties.add(Properties.frist_item_name);
		properties.add(Properties.review_owner_id);
		properties.add(Properties.include_current_user);
		return properties;
	}

	public static class Properties {
		/**
		 * The id field maps to the _id column and is the only Property flagged true.
		 */
		public static final Property id = new Property(0, Long.class, "id", true, "_id");
		public static final Property modified_at = new Property(1, Long.class, "modified_at", false, "MODIFIED_AT");
		public static final Property type = new Property(2, String.class, "type", false, "TYPE");
		public static final Property object_typed_id = new Property(3, String.class, "object_typed_id", false, "OBJECT_TYPED_ID");
		public static final Property unread_count = new Property(4, Integer.class, "unread_count", false, "UNREAD_COUNT");
		public static final Property most_recent_message = new Property(5, String.class, "most_recent_message", false, "MOST_RECENT_MESSAGE");
		public static final Property item_count = new Property(6, Integer.class, "item_count", false, "ITEM_COUNT");
		public static final Property frist_item_name = new Property(7, String.class, "frist_item_name", false, "FRIST_ITEM_NAME");
		public static final Property review_owner_id = new Property(8, Long.class, "review_owner_id", false, "REVIEW_OWNER_ID");
		/**
		 * Declared Boolean, but read back with getInt and compared with 1.
		 */
		public static final Property include_current_user = new Property(9, Boolean.class, "include_current_user", false, "INCLUDE_CURRENT_USER");
	}
}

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
		ContentValues values = new ContentValues();
		values.put(MessageTableBean$Properties.id.columnName, message.getId());
		values.put(MessageTableBean$Properties.modified_at.columnName, message.getModified_at());
		values.put(MessageTableBean$Properties.type.columnName, message.getType());
		values.put(MessageTableBean$Properties.object_typed_id.columnName,
				message.getObject_typed_id());
		values.put(MessageTableBean$Properties.unread_count.columnName, message.getUnread_count());
		values.put(MessageTableBean$Properties.most_recent_message.columnName,
				message.getMost_recent_message());
		values.put(MessageTableBean$Properties.item_count.columnName, message.getItem_count());
		values.put(MessageTableBean$Properties.frist_item_name.columnName,
				message.getFrist_item_name());
		values.put(MessageTableBean$Properties.review_owner_id.columnName,
				message.getReview_owner_id());
		values.put(MessageTableBean$Properties.include_current_user.columnName,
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
		Message message = new Message();
		message.setId(cursor.getLong(MessageTableBean$Properties.id.ordinal));
		message.setModified_at(cursor.getLong(MessageTableBean$Properties.modified_at.ordinal));
		message.setType(cursor.getString(MessageTableBean$Properties.type.ordinal));
		message.setObject_typed_id(cursor.getString(MessageTableBean$Properties.object_typed_id.ordinal));
		message.setUnread_count(cursor.getInt(MessageTableBean$Properties.unread_count.ordinal));
		message.setMost_recent_message(cursor.getString(MessageTableBean$Properties.most_recent_message.ordinal));
		message.setItem_count(cursor.getInt(MessageTableBean$Properties.item_count.ordinal));
		message.setFrist_item_name(cursor.getString(MessageTableBean$Properties.frist_item_name.ordinal));
		message.setReview_owner_id(cursor.getLong(MessageTableBean$Properties.review_owner_id.ordinal));
		// Only a stored 1 counts as true; NULL and any other value give false.
		message.setInclude_current_user((cursor.getInt(MessageTableBean$Properties.include_current_user.ordinal)==1)?true:false);
		return message;
	}

	@Override
	public String getTableName() {
		return "MESSAGE";
	}

	@Override
	public List<Property> getProperties() {
		List<Property> properties = new ArrayList<Property>();
		properties.add(MessageTableBean$Properties.id);
		properties.add(MessageTableBean$Properties.modified_at);
		properties.add(MessageTableBean$Properties.type);
		properties.add(MessageTableBean$Properties.object_typed_id);
		properties.add(MessageTableBean$Properties.unread_count);
		properties.add(MessageTableBean$Properties.most_recent_message);
		properties.add(MessageTableBean$Properties.item_count);
		properties.add(MessageTableBean$Properties.frist_item_name);
		properties.add(MessageTableBean$Properties.review_owner_id);
		properties.add(MessageTableBean$Properties.include_current_user);
		return properties;
	}
}

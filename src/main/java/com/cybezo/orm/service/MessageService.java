/*
 * Reads and writes Message rows in the MESSAGE table through the query, insert and delete calls of
 * BaseService. MessageTableBean converts between rows and Message objects. A single shared
 * instance is made on first use. Reads walk a cursor into a list; writes turn each message into
 * ContentValues first; deletes select rows by type or by id.
 */
package com.cybezo.orm.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cybezo.model.Message;
import com.cybezo.orm.common.WhereCondition;
import com.cybezo.orm.egeiodao.MessageTableBean;

import java.util.ArrayList;

/**
 * The MESSAGE table.
 */
public class MessageService extends BaseService {
    private static MessageService instance = null;

    protected MessageService(Context context) {
        super(context);
    }

    /**
     * Synchronized so two threads cannot both build an instance; the context of the first call is
     * kept and later contexts are ignored.
     */
    public synchronized static MessageService getInstance(Context context) {
        if (instance == null)
            instance = new MessageService(context);
        return instance;
    }

    public ArrayList<Message> getAllMessages() {
        return readMessages(query("MESSAGE"));
    }

    public ArrayList<Message> getMessagesByType(String type) {
        return readMessages(query("MESSAGE", new WhereCondition().equal(MessageTableBean.Properties.type.columnName, type)));
    }

    private ArrayList<Message> readMessages(Cursor cursor) {
        ArrayList<Message> messages = new ArrayList<>();
        // Each row becomes one Message, and an empty table gives an empty list. The cursor is
        // closed after the last row, so it cannot be read again.
        while (cursor.moveToNext()) {
            messages.add(MessageTableBean.fromCursor(cursor));
        }
        cursor.close();
        return messages;
    }

    public boolean insertMessage(Message message) {
        return insert("MESSAGE", MessageTableBean.toContentValues(message));
    }

    /**
     * Every message is converted before the single insertAll call, so the rows go to the table as
     * one batch.
     */
    public boolean insertMessages(Message[] messages) {
        ArrayList<ContentValues> values = new ArrayList<>();
        for (Message message : messages) {
            values.add(MessageTableBean.toContentValues(message));
        }
        return insertAll("MESSAGE", values);
    }

    public boolean deleteByType(String type) {
        return delete("MESSAGE", new WhereCondition().equal(MessageTableBean.Properties.type.columnName, type));
    }

    public boolean deleteByIds(Long... ids) {
        return delete("MESSAGE", new WhereCondition().in(MessageTableBean.Properties.id.columnName, ids));
    }

    public void clearAll() {
        dbHelper.deleteTable("MESSAGE");
    }
}

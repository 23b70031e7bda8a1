/*
 * Reads and writes Contact rows in the CONTACT table through one shared instance. Each method
 * builds a WhereCondition on a column name from ContactTableBean and runs it through the
 * BaseService helpers. Rows are converted with ContactTableBean.fromCursor or toContentValues.
 * Bulk saves collect all rows first and hand them to one insertAll call.
 */
package com.cybezo.orm.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cybezo.model.Contact;
import com.cybezo.orm.common.WhereCondition;
import com.cybezo.orm.egeiodao.ContactTableBean;

import java.util.ArrayList;

public class ContactService extends BaseService {
    private static ContactService instance = null;

    protected ContactService(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy singleton. The context passed on the first call builds the instance, and
     * later contexts are ignored.
     */
    public synchronized static ContactService getInstance(Context context) {
        if (instance == null)
            instance = new ContactService(context);
        return instance;
    }

    /**
     * Returns the first matching row or null; the cursor is closed before returning.
     */
    public Contact getContact(long id) {
        WhereCondition condition = new WhereCondition().equal(ContactTableBean.Properties.idProperty.columnName, id);
        Cursor cursor = query("CONTACT", condition);
        try {
            if (cursor.moveToFirst()) {
                return ContactTableBean.fromCursor(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Returns every row in the table in the order the cursor yields them. An empty table gives an
     * empty list, never null.
     */
    public ArrayList<Contact> getAllContacts() {
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        Cursor cursor = query("CONTACT");
        // The cursor starts before the first row, so the first moveToNext lands on row one.
        while (cursor.moveToNext()) {
            contacts.add(ContactTableBean.fromCursor(cursor));
        }
        cursor.close();
        return contacts;
    }

    public boolean saveContact(Contact contact) {
        return insert("CONTACT", ContactTableBean.toContentValues(contact));
    }

    public boolean deleteContact(Long id) {
        WhereCondition condition = new WhereCondition().equal(ContactTableBean.Properties.idProperty.columnName, id);
        return delete("CONTACT", condition);
    }

    /**
     * Every contact is converted before one insertAll call. An empty list is still passed on, and
     * the result is true whenever the helper returns a value above -1.
     */
    public boolean saveContacts(ArrayList<Contact> contacts) {
        ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        for (Contact contact : contacts) {
            contentValuesList.add(ContactTableBean.toContentValues(contact));
        }
        return insertAll("CONTACT", contentValuesList);
    }

    /**
     * Deletes every row whose id appears in ids, using one IN condition.
     */
    public boolean deleteContacts(Long[] ids) {
        WhereCondition condition = new WhereCondition().in(ContactTableBean.Properties.idProperty.columnName, ids);
        return delete("CONTACT", condition);
    }

    /**
     * Raw SQL that resets the frequently-used flag on every row where it is 1; for example, three
     * flagged contacts all end with 0. The boolean comes from BaseService.execute.
     */
    public boolean clearFlags() {
        return execute("update CONTACT set " + ContactTableBean.Properties.isFrequentlyUsedUserProperty.columnName + " = 0 where " + ContactTableBean.Properties.isFrequentlyUsedUserProperty.columnName + " = 1");
    }

    /**
     * Empties the CONTACT table through the helper rather than through a condition.
     */
    public void clearTable() {
        dbHelper.deleteTable("CONTACT");
    }

    /**
     * Returns contacts whose frequently-used column equals 1, the same rows that clearFlags
     * resets.
     */
    public ArrayList<Contact> getFlaggedContacts() {
        WhereCondition condition = new WhereCondition()
                .equal(ContactTableBean.Properties.isFrequentlyUsedUserProperty.columnName, 1);

        ArrayList<Contact> contacts = new ArrayList<Contact>();
        Cursor cursor = query("CONTACT", condition);
        while (cursor.moveToNext()) {
            contacts.add(ContactTableBean.fromCursor(cursor));
        }
        cursor.close();
        return contacts;
    }

}

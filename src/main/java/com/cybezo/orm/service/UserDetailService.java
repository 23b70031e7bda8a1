/*
 * Saves and reads UserDetail rows in USER_DETAIL and writes batches of contacts to CONTACT, each
 * through its own table bean. A single lazily created instance serves all callers. getUserDetail
 * closes its cursor whether or not a row was found.
 */
package com.cybezo.orm.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cybezo.model.Contact;
import com.cybezo.model.user.UserDetail;
import com.cybezo.orm.common.WhereCondition;
import com.cybezo.orm.egeiodao.ContactTableBean;
import com.cybezo.orm.egeiodao.UserDetailTableBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The USER_DETAIL table; the contact fields of a user live in CONTACT.
 */
public class UserDetailService extends BaseService {
    private static UserDetailService instance = null;

    protected UserDetailService(Context context) {
        super(context);
    }

    public synchronized static UserDetailService getInstance(Context context) {
        if (instance == null)
            instance = new UserDetailService(context);
        return instance;
    }

    public UserDetail getUserDetail(long id) {
        Cursor cursor = query("USER_DETAIL", new WhereCondition().equal(UserDetailTableBean.Properties.id.columnName, id));
        // moveToNext on a fresh cursor lands on the first row, so a second row with the same id is
        // never read; no row gives null.
        UserDetail detail = cursor.moveToNext() ? UserDetailTableBean.fromCursor(cursor) : null;
        cursor.close();
        return detail;
    }

    public boolean saveUserDetail(UserDetail userDetail) {
        return insert("USER_DETAIL", UserDetailTableBean.toContentValues(userDetail));
    }

    /**
     * All contacts are converted before one insertAll call; an empty list still reaches insertAll
     * with no values.
     */
    public boolean saveContacts(List<Contact> contacts) {
        ArrayList<ContentValues> values = new ArrayList<>();
        for (Contact contact : contacts) {
            values.add(ContactTableBean.toContentValues(contact));
        }
        return insertAll("CONTACT", values);
    }

    /**
     * Only USER_DETAIL is emptied; rows written by saveContacts stay in CONTACT.
     */
    public void clearAll() {
        dbHelper.deleteTable("USER_DETAIL");
    }
}

/*
 * Base for the table services. It wraps one CybezoDBHelper and turns the helper's insert, query,
 * delete and raw SQL calls into boolean or Cursor results for subclasses.
 */
package com.cybezo.orm.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cybezo.orm.common.CybezoDBHelper;
import com.cybezo.orm.common.WhereCondition;

import android.database.SQLException;
import java.util.List;

/**
 * Shared base for table services; each subclass holds its own CybezoDBHelper built from the
 * application context.
 */
public abstract class BaseService {
    protected Context context;
    protected CybezoDBHelper dbHelper;

    /**
     * CybezoDBHelper.init runs before the helper is built. The service keeps the application
     * context, so a long-lived service does not hold on to the caller's context.
     */
    protected BaseService(Context context) {
        CybezoDBHelper.init(context);
        this.context = context.getApplicationContext();
        dbHelper = new CybezoDBHelper(this.context);
    }

    protected Cursor query(String tableName) {
        return dbHelper.query(tableName, new WhereCondition[]{});
    }

    protected Cursor query(String tableName, WhereCondition itemsCondition) {
        return dbHelper.query(tableName, itemsCondition);
    }

    protected boolean insert(String tableName, ContentValues values) {
        // Only a return of -1 counts as a failed insert.
        return dbHelper.insert(tableName, values) != -1;

    }

    public boolean insertAll(String tableName, List<ContentValues> values) {
        // Any result above -1, including 0, counts as success.
        return dbHelper.insertAll(tableName, values) > -1;
    }

    /**
     * Only android.database.SQLException is caught; its stack trace is printed and false is
     * returned. Other exceptions reach the caller.
     */
    public boolean execute(String sql) {
        try {
            dbHelper.execSQL(sql);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    protected boolean delete(String tableName, WhereCondition condition) {
        return dbHelper.delete(tableName, condition);
    }
}

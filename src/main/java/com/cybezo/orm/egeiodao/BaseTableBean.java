package com.cybezo.orm.egeiodao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A table described by its properties. Rows are read by ordinal, so the table's columns always
 * follow getProperties() order.
 */
public abstract class BaseTableBean {

    public abstract String getTableName();

    public abstract List<Property> getProperties();

    /**
     * Creates the table unless it exists already.
     */
    public void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run again on a database that already has the table.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (");
        List<Property> properties = getProperties();
        for (int i = 0; i < properties.size(); i++) {
            Property property = properties.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            // Only String maps to TEXT; every other property type is stored as INTEGER.
            sql.append(property.columnName).append(property.type == String.class ? " TEXT" : " INTEGER");
            if (property.primaryKey) {
                sql.append(" PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(")").toString());
    }

    /**
     * Rebuilds a table whose columns differ from the properties, keeping the values of the columns
     * both have.
     */
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<String> existing = new ArrayList<>();
        // Column 1 of table_info is the column name, listed in the table's column order.
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + getTableName() + ")", null);
        while (cursor.moveToNext()) {
            existing.add(cursor.getString(1));
        }
        cursor.close();
        List<String> columns = new ArrayList<>();
        for (Property property : getProperties()) {
            columns.add(property.columnName);
        }
        // Same names in the same order means nothing to rebuild. A table with the same columns in
        // another order is rebuilt too, because rows are read by ordinal.
        if (columns.equals(existing)) {
            return;
        }
        // Only the columns both tables have are copied. New columns start as NULL, and the values
        // of dropped columns are lost.
        columns.retainAll(existing);
        String oldTable = getTableName() + "_old";
        // Renamed first so that createTable makes the new table under the real name.
        db.execSQL("ALTER TABLE " + getTableName() + " RENAME TO " + oldTable);
        createTable(db);
        if (!columns.isEmpty()) {
            String list = TextUtils.join(",", columns);
            db.execSQL("INSERT INTO " + getTableName() + " (" + list + ") SELECT " + list + " FROM " + oldTable);
        }
        db.execSQL("DROP TABLE " + oldTable);
    }

    /**
     * Joins the values with ";", the separator fromCursor splits on; null gives "".
     */
    public static String joinArray(String[] values) {
        return values == null ? "" : TextUtils.join(";", values);
    }
}

/*
 * Stores and reads LocalItem records of the OFFLINE table, converting them with OfflineTableBean,
 * behind one instance created on the first getInstance call. Lookups and deletes either target
 * every row of one file, through the id column, or a single row, through the local index column.
 * Reads pull every matching row through a cursor that is closed before returning. Finished
 * downloads are picked out in memory after the whole table is loaded.
 */
package com.cybezo.orm.service;

import android.content.Context;
import android.database.Cursor;

import com.cybezo.model.item.LocalItem;
import com.cybezo.orm.common.WhereCondition;
import com.cybezo.orm.egeiodao.OfflineTableBean;

import java.util.ArrayList;

/**
 * The OFFLINE table: files kept for offline use. Rows are keyed by the local index; the file id
 * is ITEM_ID.
 */
public class OfflineService extends BaseService {
    private static OfflineService instance = null;

    protected OfflineService(Context context) {
        super(context);
    }

    public synchronized static OfflineService getInstance(Context context) {
        if (instance == null)
            instance = new OfflineService(context);
        return instance;
    }

    /**
     * The first record of the file, or null.
     */
    public LocalItem getItemByFileId(long fileId) {
        // Several rows can share a file id; only the first one the cursor returns is kept, and no
        // match gives null.
        ArrayList<LocalItem> items = readItems(query("OFFLINE", new WhereCondition().equal(OfflineTableBean.Properties.id.columnName, fileId)));
        return items.isEmpty() ? null : items.get(0);
    }

    public boolean insertItem(LocalItem item) {
        return insert("OFFLINE", OfflineTableBean.toContentValues(item));
    }

    /**
     * Removes the records of one file.
     */
    public boolean deleteItemById(long fileId) {
        // Deletes every row with this file id, unlike deleteLocalItem, which removes one row by
        // its index.
        return delete("OFFLINE", new WhereCondition().equal(OfflineTableBean.Properties.id.columnName, fileId));
    }

    public boolean deleteItemsByIds(Long[] fileIds) {
        return delete("OFFLINE", new WhereCondition().in(OfflineTableBean.Properties.id.columnName, fileIds));
    }

    /**
     * Removes the record with this local index.
     */
    public boolean deleteLocalItem(long index) {
        return delete("OFFLINE", new WhereCondition().equal(OfflineTableBean.Properties.index.columnName, index));
    }

    /**
     * The records whose download has finished.
     */
    public ArrayList<LocalItem> getCachedItems() {
        ArrayList<LocalItem> cached = new ArrayList<>();
        // Filtering happens here, not in SQL: the whole table is read, then only items reporting
        // isOfflineSuccess are kept.
        for (LocalItem item : loadAllItems()) {
            if (item.isOfflineSuccess()) {
                cached.add(item);
            }
        }
        return cached;
    }

    public ArrayList<LocalItem> loadAllItems() {
        return readItems(query("OFFLINE"));
    }

    private ArrayList<LocalItem> readItems(Cursor cursor) {
        ArrayList<LocalItem> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            items.add(OfflineTableBean.fromCursor(cursor));
        }
        cursor.close();
        return items;
    }

    public void clearAll() {
        dbHelper.deleteTable("OFFLINE");
    }
}

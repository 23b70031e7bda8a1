/*
 * Keeps the transfer list in the LOCAL_HOS table, converting rows with LocalHosTableBean, behind
 * one lazily created shared instance. Every list read loads the full table through loadAllItems
 * and splits it in memory by isUploadItem. Deletes go by local index, and getLastIndex scans all
 * rows for the largest index.
 */
package com.cybezo.orm.service;

import android.content.Context;
import android.database.Cursor;

import com.cybezo.model.item.LocalItem;
import com.cybezo.orm.common.WhereCondition;
import com.cybezo.orm.egeiodao.LocalHosTableBean;

import java.util.ArrayList;

/**
 * The LOCAL_HOS table: the uploads and downloads of the transfer list, keyed by local index.
 */
public class TransmissionListService extends BaseService {
    private static TransmissionListService instance = null;

    protected TransmissionListService(Context context) {
        super(context);
    }

    public synchronized static TransmissionListService getInstance(Context context) {
        if (instance == null)
            instance = new TransmissionListService(context);
        return instance;
    }

    public boolean insertItem(LocalItem item) {
        return insert("LOCAL_HOS", LocalHosTableBean.toContentValues(item));
    }

    /**
     * The highest stored index, 0 when the list is empty.
     */
    public long getLastIndex() {
        // Starting at 0 makes an empty table return 0, and a negative index never wins.
        long last = 0;
        Cursor cursor = query("LOCAL_HOS");
        while (cursor.moveToNext()) {
            // The index column is read by its ordinal as the cursor position, so this holds only
            // while query returns columns in Properties order. Rows with indexes 3, 7 and 5 give
            // 7.
            last = Math.max(last, cursor.getLong(LocalHosTableBean.Properties.index.ordinal));
        }
        cursor.close();
        return last;
    }

    public ArrayList<LocalItem> getDownloadItems() {
        ArrayList<LocalItem> items = new ArrayList<>();
        for (LocalItem item : loadAllItems()) {
            // Any item that is not an upload counts as a download, so the two lists split the
            // table with no overlap.
            if (!item.isUploadItem()) {
                items.add(item);
            }
        }
        return items;
    }

    public ArrayList<LocalItem> getUploadItems() {
        ArrayList<LocalItem> items = new ArrayList<>();
        for (LocalItem item : loadAllItems()) {
            if (item.isUploadItem()) {
                items.add(item);
            }
        }
        return items;
    }

    private ArrayList<LocalItem> loadAllItems() {
        ArrayList<LocalItem> items = new ArrayList<>();
        Cursor cursor = query("LOCAL_HOS");
        while (cursor.moveToNext()) {
            items.add(LocalHosTableBean.fromCursor(cursor));
        }
        cursor.close();
        return items;
    }

    /**
     * Removes the entry with this local index.
     */
    public boolean deleteById(long index) {
        return delete("LOCAL_HOS", new WhereCondition().equal(LocalHosTableBean.Properties.index.columnName, index));
    }

    public void clearAll() {
        dbHelper.deleteTable("LOCAL_HOS");
    }
}

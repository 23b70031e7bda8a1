package com.cybezo.utils;

import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.LocalItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a file list: BaseItems from the server and LocalItems being transferred.
 */
public class FileItemsList extends ArrayList<Object> {

    /**
     * Local items go to the top, in the given order.
     */
    public void addLocalItems(List<LocalItem> items) {
        if (items != null) {
            // Inserted before every existing row.
            addAll(0, items);
        }
    }

    /**
     * -1 when no row is of that class.
     */
    public int getFirstPositionByClazz(Class<?> clazz) {
        for (int i = 0; i < size(); i++) {
            if (clazz.isInstance(get(i))) {
                return i;
            }
        }
        return -1;
    }

    public int getLastPositionByClazz(Class<?> clazz) {
        for (int i = size() - 1; i >= 0; i--) {
            if (clazz.isInstance(get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Position of the local item for this file, -1 when there is none.
     */
    public int getLocalPosition(long fileId) {
        for (int i = 0; i < size(); i++) {
            Object row = get(i);
            // The boxed id is checked for null before it is unboxed and compared with fileId.
            if (row instanceof LocalItem && ((LocalItem) row).getFile_id() != null
                    && ((LocalItem) row).getFile_id() == fileId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the row equal to item; false when there is none.
     */
    public boolean set(BaseItem item) {
        // Matched by equals; only the first equal row is replaced.
        int pos = indexOf(item);
        if (pos < 0) {
            return false;
        }
        set(pos, item);
        return true;
    }
}

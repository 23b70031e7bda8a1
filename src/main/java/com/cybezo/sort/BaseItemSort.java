/*
 * Orders BaseItem objects by name, time or size for the Sort base class, which reads their values
 * through the getKey, getTime and getSize overrides here. The create factory turns request strings
 * into a configured instance. compareItems applies the chosen field first, then fixed
 * tie-breakers, and only then the base comparison. Items arrive as Object because the base class
 * is used raw, so each override casts to BaseItem.
 */
package com.cybezo.sort;

import com.cybezo.model.item.BaseItem;

public class BaseItemSort extends Sort {
    /**
     * Returns null for any type other than "size", "name" or "time". Any order other than "asc"
     * means descending, so create("time", null) yields newest first.
     */
    public static BaseItemSort create(String type, String order) {
        Sort.Type st = null;
        Sort.Order so = Order.desc;
        if (Sort.Type.size.name().equals(type)) {
            st = Sort.Type.size;
        } else if (Sort.Type.name.name().equals(type)) {
            st = Sort.Type.name;
        } else if (Sort.Type.time.name().equals(type)) {
            st = Sort.Type.time;
        }
        if (Order.asc.name().equals(order)) {
            so = Order.asc;
        }
        BaseItemSort sort = null;
        if (st != null) {
            sort = new BaseItemSort();
            sort.order = so;
            sort.type = st;
        }
        return sort;
    }

    protected int compareItems(BaseItem item1, BaseItem item2) {
        int compare = 0;

        // Ties on the primary field are broken in a fixed direction whatever the requested order.
        // Name falls back to time descending, then size ascending. Time falls back to name
        // ascending, then size ascending. Size falls back to name ascending, then time descending.
        if (Type.name.equals(type)) {
            compare = compareByKey(item1, item2, order);
            if (compare == 0) {
                compare = compareTimes(item1, item2, Order.desc);
            }
            if (compare == 0) {
                compare = compareSizes(item1, item2, Order.asc);
            }
        } else if (Type.time.equals(type)) {
            compare = compareTimes(item1, item2, order);
            if (compare == 0) {
                compare = compareByKey(item1, item2, Order.asc);
            }
            if (compare == 0) {
                compare = compareSizes(item1, item2, Order.asc);
            }
        } else if (Type.size.equals(type)) {
            compare = compareSizes(item1, item2, order);
            if (compare == 0) {
                compare = compareByKey(item1, item2, Order.asc);
            }
            if (compare == 0) {
                compare = compareTimes(item1, item2, Order.desc);
            }
        }
        // When every field ties, the base compare re-runs the primary comparison for the same
        // type.
        return compare == 0 ? super.compare(item1, item2) : compare;

    }

    @Override
    protected int compare(Object obj1, Object obj2) {
        BaseItem item1 = (BaseItem) obj1;
        BaseItem item2 = (BaseItem) obj2;
        return compareItems(item1, item2);
    }

    protected String getItemName(BaseItem item) {
        return item != null ? item.getName() : null;
    }

    @Override
    protected String getKey(Object item) {
        return getItemName((BaseItem) item);
    }

    /**
     * Prefers modified_at, then created_at; an item with neither, or a null item, counts as time
     * 0.
     */
    protected long getItemTime(BaseItem item) {
        if (item != null) {
            Long time = item.getModified_at();
            if (time != null)
                return (time);
            time = item.getCreated_at();
            if (time != null)
                return (time);
        }
        return 0;
    }

    @Override
    protected long getTime(Object item) {
        return getItemTime((BaseItem) item);
    }

    protected long getItemSize(BaseItem item) {
        return item != null ? item.getSize() : 0;
    }


    @Override
    protected long getSize(Object item) {
        return getItemSize((BaseItem) item);
    }
}

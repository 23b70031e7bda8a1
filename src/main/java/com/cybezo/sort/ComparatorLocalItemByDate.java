/*
 * Raw Comparator that puts LocalItem entries with later file timestamps first.
 */
package com.cybezo.sort;

import com.cybezo.model.item.LocalItem;

import java.util.Comparator;

public class ComparatorLocalItemByDate implements Comparator {

    public int compareDates(LocalItem item1, LocalItem item2) {
        long diffsec = 0;
        // Modified times are compared only when both items have one. Otherwise created times are
        // used if both exist, and any other mix leaves the pair equal.
        if (item1.getFileItem().getModified_at() != null && item2.getFileItem().getModified_at() != null) {
            diffsec = item1.getFileItem().getModified_at() - item2.getFileItem().getModified_at();
        } else if (item1.getFileItem().getCreated_at() != null && item2.getFileItem().getCreated_at() != null) {
            diffsec = item1.getFileItem().getCreated_at() - item2.getFileItem().getCreated_at();
        }
        return diffsec > 0 ? -1 : (diffsec < 0 ? 1 : 0);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareDates((LocalItem) o1, (LocalItem) o2);
    }
}

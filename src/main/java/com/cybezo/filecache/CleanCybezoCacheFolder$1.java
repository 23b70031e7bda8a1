package com.cybezo.filecache;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries by their Long key in descending order, so newer modified times come first.
 */
class CleanCybezoCacheFolder$1 implements Comparator {
    final CleanCybezoCacheFolder folder;

    CleanCybezoCacheFolder$1(CleanCybezoCacheFolder folder) {
        this.folder = folder;
    }

    public int compareByTime(Map.Entry<Long, String> o1, Map.Entry<Long, String> o2) {
        // Arguments are swapped to reverse the natural order.
        return o2.getKey().compareTo(o1.getKey());
    }

    @Override
    public int compare(Object p1, Object p2) {
        return this.compareByTime((Map.Entry) p1, (Map.Entry) p2);
    }
}

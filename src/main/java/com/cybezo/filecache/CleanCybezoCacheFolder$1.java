package com.cybezo.filecache;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries by their Long key in ascending order, so older modified times come first.
 */
class CleanCybezoCacheFolder$1 implements Comparator {
    final CleanCybezoCacheFolder folder;

    CleanCybezoCacheFolder$1(CleanCybezoCacheFolder folder) {
        this.folder = folder;
    }

    public int compareByTime(Map.Entry<Long, String> o1, Map.Entry<Long, String> o2) {
        return o1.getKey().compareTo(o2.getKey());
    }

    @Override
    public int compare(Object p1, Object p2) {
        return this.compareByTime((Map.Entry) p1, (Map.Entry) p2);
    }
}

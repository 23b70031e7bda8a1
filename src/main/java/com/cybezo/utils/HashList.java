/*
 * Groups values into lists by the key a KeySort derives, keeping keys in the order each was first
 * seen until sortKeys reorders them. A position indexes the key list, and a child position indexes
 * within one key's list.
 */
package com.cybezo.utils;

import com.cybezo.model.KeySort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * List(key, sublists)
 */
public class HashList<K, V> {
    private List<K> keys = new ArrayList<>();
    private HashMap<K, List<V>> groups = new HashMap<>();
    private KeySort<K, V> keySort;

    public HashList(KeySort<K, V> keySort) {
        this.keySort = keySort;
    }

    public int getKeyCount() {
        return keys.size();
    }

    public K keyAt(int pos) {
        return keys.get(pos);
    }

    public V getValue(int pos, int childPos) {
        return getValueList(pos).get(childPos);
    }

    public K keyOf(V value) {
        return keySort.getKey(value);
    }

    public void sortKeys(Comparator<K> comparator) {
        Collections.sort(keys, comparator);
    }

    public List<V> getValueList(int pos) {
        return groups.get(keyAt(pos));
    }

    public int indexOfKey(K key) {
        return keys.indexOf(key);
    }

    /**
     * The first value for a key creates its list and appends the key; later values with that key
     * join the existing list. Example: values keyed a, b, a give keys [a, b], with two values
     * under a and one under b.
     */
    @SuppressWarnings("unchecked")
    public boolean add(Object v) {
        K k = keyOf((V) v);
        if (!groups.containsKey(k)) {
            List<V> data = new ArrayList<>();
            data.add((V) v);
            keys.add(k);
            groups.put(k, data);
        } else {
            groups.get(k).add((V) v);
        }
        return false;
    }
}

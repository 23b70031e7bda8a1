package com.cybezo.model;

/**
 * Gives the group key under which a value is filed.
 */
public interface KeySort<K, V> {
    /**
     * Values that return equal keys are filed in the same group.
     */
    K getKey(V v);
}

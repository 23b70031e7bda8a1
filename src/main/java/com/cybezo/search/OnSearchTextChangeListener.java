/*
 * Callback for search text changes; the implementations shown here return true.
 */
package com.cybezo.search;

public interface OnSearchTextChangeListener {
    boolean onSearchTextChanged(String text);
}

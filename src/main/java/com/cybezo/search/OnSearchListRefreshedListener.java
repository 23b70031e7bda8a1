/*
 * Callback told of keyword changes and of each result update, with its count.
 */
package com.cybezo.search;

public interface OnSearchListRefreshedListener {
    void onKeywordChanged(String keyword);

    void onResultsUpdated(String keyword, int count, boolean isEmpty);
}

/*
 * Contract a search list uses to filter by keyword, report text changes and deliver loaded
 * results.
 */
package com.cybezo.search.Interface;

import android.content.Context;

import java.util.ArrayList;

public interface SearchListFilterable<T> {

    ArrayList<T> filter(Context context, String keyword);


    void onSearchTextChanged(String text);

    void onResultsLoaded(ArrayList<T> results);
}

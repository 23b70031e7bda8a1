package com.cybezo.contacts.holder;

import android.view.View;

/**
 * A row checked (asAdd) or unchecked; canSelect tells whether a row is shown checked.
 */
public interface ContactItemHolder$OnItemSelectedListener<T> {
    void onItemSelected(View view, T item, int position, boolean asAdd);

    /**
     * Takes the same T as onItemSelected, and gets only the item, with no view or position.
     */
    boolean canSelect(T item);
}

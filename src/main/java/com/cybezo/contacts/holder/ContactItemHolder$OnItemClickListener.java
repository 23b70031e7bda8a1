package com.cybezo.contacts.holder;

import android.view.View;

/**
 * A tap on a contact or department row, with the row's position.
 */
public interface ContactItemHolder$OnItemClickListener<T> {
    /**
     * T is the row's bound item; position is the reported row position.
     */
    void onItemClick(View view, T item, int position);
}

package com.cybezo.login.autocompletetext;

import android.view.View;

/**
 * Delete button of one row: drops that entry from the shown list and from the history.
 */
class AutoCompleteAdapter$1 implements View.OnClickListener {
    final AutoCompleteAdapter adapter;
    /**
     * Fixed when the row was bound, so it must still index the same entry when the button is
     * clicked.
     */
    final int position;

    AutoCompleteAdapter$1(AutoCompleteAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        synchronized (adapter.lock) {
            // Removed by position from the shown list, then by value from the history, under the
            // same lock the filter takes.
            String entry = adapter.items.remove(position);
            adapter.history.remove(entry);
        }
        adapter.notifyDataSetChanged();
    }
}

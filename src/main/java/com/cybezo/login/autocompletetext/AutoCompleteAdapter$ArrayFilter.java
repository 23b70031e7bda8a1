package com.cybezo.login.autocompletetext;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the history entries that start with the typed text, ignoring case, up to the adapter's
 * limit. An empty prefix keeps the whole history up to the limit.
 */
class AutoCompleteAdapter$ArrayFilter extends Filter {
    final AutoCompleteAdapter adapter;

    AutoCompleteAdapter$ArrayFilter(AutoCompleteAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence prefix) {
        // A null prefix acts as empty and matches every entry.
        String start = prefix == null ? "" : prefix.toString().toLowerCase();
        ArrayList<String> values = new ArrayList<String>();
        // Filtering runs on a worker thread, so the history is read under the lock the delete
        // button uses.
        synchronized (adapter.lock) {
            if (adapter.history != null) {
                for (String entry : adapter.history) {
                    // The limit is checked before each entry, so at most limit entries are kept. A
                    // limit of zero or less keeps none.
                    if (values.size() >= adapter.limit)
                        break;
                    if (entry.toLowerCase().startsWith(start))
                        values.add(entry);
                }
            }
        }
        FilterResults results = new FilterResults();
        results.values = values;
        results.count = values.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // publishResults runs on the UI thread, so the shown list is swapped there.
        adapter.items = (List<String>) results.values;
        // With no match the data is marked invalid instead of changed.
        if (results.count > 0)
            adapter.notifyDataSetChanged();
        else
            adapter.notifyDataSetInvalidated();
    }
}

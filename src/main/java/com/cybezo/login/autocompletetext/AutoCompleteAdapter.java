/*
 * Backs an auto-complete text field with a history of entered strings that the caller supplies. A
 * filter copies the history entries that match the typed prefix into the shown list. Each row's
 * delete button removes its entry from both the shown list and the history. The history list is
 * changed in place, so deletes also show in whatever else holds that list. A shared lock keeps the
 * filter's background pass over the history apart from deletes made by the row buttons. The shown
 * list stays null until the filter publishes its first result.
 */
package com.cybezo.login.autocompletetext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
    Context context;
    /** The list of currently displayed values (after being filtered for example) */
    List<String> items;
    /** The list of all possible values */
    ArrayList<String> history;
    /**
     * Created by the first getFilter call and returned again on every later call.
     */
    private ArrayFilter filter;
    /**
     * Guards history and items so a filter pass and a delete cannot work on them at the same
     * moment.
     */
    final Object lock = new Object();
    /**
     * The most entries one filter pass keeps; the constructor argument replaces this value.
     */
    int limit = 10;
    /**
     * Inner padding of the delete icon, in pixels; the constructor replaces it with 15 dp
     * converted for the screen's density.
     */
    private int padding = 15;

    public AutoCompleteAdapter(Context context, ArrayList<String> emailHistory,int limit) {
        this.context = context;
        // Kept by reference, so removing an entry here also removes it from the caller's list.
        this.history = emailHistory;
        this.limit = limit;
        padding = SystemHelper.dpToPx(context, 15);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ArrayFilter(this);
        }
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift after a delete or a new filter pass.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; only the text, padding and delete listener are
        // bound again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.complete_userlogin_item, null);
        }
        ((TextView) convertView.findViewById(R.id.email_addr)).setText(items.get(position));
        ImageView deleteButton = (ImageView) convertView.findViewById(R.id.delete_btn);
        deleteButton.setPadding(padding,padding,padding,padding);
        // A new listener on each bind ties the button to the position this row has now.
        deleteButton.setOnClickListener(new DeleteEntryClickListener(this, position));
        return convertView;
    }

    /**
     * Delete button of one row: drops that entry from the shown list and from the history.
     */
    static class DeleteEntryClickListener implements View.OnClickListener {
        final AutoCompleteAdapter adapter;
        final int position;

        DeleteEntryClickListener(AutoCompleteAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            synchronized (adapter.lock) {
                // Removes by index from the shown list, then by value from history; if history
                // holds the same string twice, only the first copy goes.
                String entry = adapter.items.remove(position);
                adapter.history.remove(entry);
            }
            // Called after the lock is released; the list then redraws from the shortened items.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the history entries that start with the typed text, ignoring case, up to the adapter's
     * limit. An empty prefix keeps the whole history up to the limit.
     */
    static class ArrayFilter extends Filter {
        final AutoCompleteAdapter adapter;

        ArrayFilter(AutoCompleteAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Both sides are lower-cased, so typing "Ab" matches both "abc" and "ABD".
            String start = prefix == null ? "" : prefix.toString().toLowerCase();
            ArrayList<String> values = new ArrayList<String>();
            synchronized (adapter.lock) {
                if (adapter.history != null) {
                    for (String entry : adapter.history) {
                        // Tested before each entry, so the scan stops once limit matches are
                        // found; with a limit of 10, the eleventh match is never reached.
                        if (values.size() >= adapter.limit)
                            break;
                        if (entry.toLowerCase().startsWith(start))
                            values.add(entry);
                    }
                }
            }
            FilterResults results = new FilterResults();
            // A new list on each pass, so items never shares its storage with history.
            results.values = values;
            results.count = values.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            adapter.items = (List<String>) results.values;
            // Any match redraws the rows; an empty result marks the data invalid instead.
            if (results.count > 0)
                adapter.notifyDataSetChanged();
            else
                adapter.notifyDataSetInvalidated();
        }
    }
}

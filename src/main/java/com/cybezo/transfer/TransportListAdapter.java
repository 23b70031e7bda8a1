/*
 * Holds the LocalItems behind a transfer list, and subclasses build the row views. The adapter
 * shows no rows until setItems is called.
 */
package com.cybezo.transfer;

import android.content.Context;
import android.widget.BaseAdapter;

import com.cybezo.model.item.LocalItem;

import java.util.List;

/**
 * Base of the transfer list adapters: holds the rows' LocalItems; subclasses build the rows.
 */
public abstract class TransportListAdapter extends BaseAdapter {
    protected Context context;
    protected List<LocalItem> items;

    public TransportListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<LocalItem> items) {
        // The list is kept by reference, so removeItem also changes the caller's list.
        this.items = items;
    }

    public LocalItem getLocalItem(int position) {
        // Call only after setItems, with a position below getCount.
        return items.get(position);
    }

    public void removeItem(LocalItem item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getLocalItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so the ids of later rows shift after removeItem.
        return position;
    }
}

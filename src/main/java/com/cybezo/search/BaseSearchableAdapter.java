/*
 * Adapts a private list of items to a ListView, with each row view built by the subclass through
 * getItemView. setItems replaces the contents and notifies observers, and the row position doubles
 * as the item id.
 */
package com.cybezo.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseSearchableAdapter<T> extends BaseAdapter {
    protected Context context;
    protected boolean selectable;
    /**
     * Owned by the adapter; setItems copies elements into it, so later changes to the caller's
     * list are not seen.
     */
    private ArrayList<T> items = new ArrayList();

    protected abstract boolean matchesFilter(T item);

    public abstract View getItemView(T item, View convertView, int position);

    public BaseSearchableAdapter(Context context, boolean selectable) {
        this.context = context;
        this.selectable = selectable;
    }

    public void setItems(ArrayList<T> results) {
        this.items.clear();
        // A null result list just clears the items, leaving a count of 0.
        if (results != null) {
            this.items.addAll(results);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever setItems reorders or replaces the
        // list.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions outside 0 to count-1 throw IndexOutOfBoundsException here and in getItem.
        return getItemView(this.items.get(position), convertView, position);
    }
}

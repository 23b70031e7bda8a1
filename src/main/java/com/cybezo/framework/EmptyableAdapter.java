/*
 * List adapter base that holds an item list and a context. It reports zero rows and isEmpty true
 * until a non-null list is set, and hands each row's view to the subclass through getItemView.
 */
package com.cybezo.framework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class EmptyableAdapter<T> extends BaseAdapter {
    protected ArrayList<T> items;
    protected Context context;

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    public EmptyableAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<T> items) {
        // A null list is ignored, so the adapter keeps its old items; an empty list clears it.
        if (items != null) {
            this.items = items;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null && items.size() > 0 ? items.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids change when items are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getItemView(position, convertView, parent);
    }

    @Override
    public boolean isEmpty() {
        return items == null || items.size() == 0;
    }
}

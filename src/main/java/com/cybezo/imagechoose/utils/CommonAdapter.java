/*
 * Base list adapter over a List<T> held by reference, so getCount follows later changes to that
 * list. getView first gets a holder through getHolder, which subclasses may override to adjust the
 * view. It then passes the holder and the item at that position to the subclass's bindView and
 * returns the holder's view. Item ids are just positions.
 */
package com.cybezo.imagechoose.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用的Adapter
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    public Context context;
    protected LayoutInflater inflater;
    protected List<T> items;
    protected final int layoutId;

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.items = mDatas;
        this.layoutId = itemLayoutId;
    }

    public abstract void bindView(ImageViewHolder holder, T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the holder tagged on convertView, or inflates layoutId when there is no convertView.
     */
    protected ImageViewHolder getHolder(int position, View convertView, ViewGroup parent) {
        return ImageViewHolder.obtain(context, convertView, parent, layoutId, position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ImageViewHolder holder = getHolder(position, convertView, parent);
        bindView(holder, getItem(position));
        return holder.getConvertView();
    }

}

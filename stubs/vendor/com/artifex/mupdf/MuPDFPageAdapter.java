/*
 * Stand-in for MuPDF's MuPDFPageAdapter: one page view per page of the document.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MuPDFPageAdapter extends BaseAdapter {
    private final Context context;
    private MuPDFCore core;

    public MuPDFPageAdapter(Context context, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    @Override
    public int getCount() {
        return core != null ? core.countPages() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MuPDFPageView page = convertView instanceof MuPDFPageView ? (MuPDFPageView) convertView : new MuPDFPageView(context);
        page.setPage(position);
        onPageViewLoaded(position);
        return page;
    }

    /**
     * The view of the page at position is ready.
     */
    public void onPageViewLoaded(int position) {
    }

    /**
     * Lets go of the document; the adapter is empty afterwards.
     */
    public void releaseSource() {
        core = null;
        notifyDataSetChanged();
    }
}

/*
 * Stand-in for MuPDF's PDFPreviewPagerAdapter: a thumbnail (a blank page with its number) per
 * page of the document, reporting taps.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Cells are sized here with a fixed 120 dp height, and a tap reports the holder's current adapter
 * position, which RecyclerView gives as NO_POSITION while a data change is still pending.
 */
public class PDFPreviewPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private MuPDFCore core;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public PDFPreviewPagerAdapter(Context context, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Lets go of the document; the adapter is empty afterwards.
     */
    public void releaseSource() {
        core = null;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return core != null ? core.countPages() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PageView page = new PageView(context);
        // full cell width, a fixed height
        page.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                (int) (120 * context.getResources().getDisplayMetrics().density)));
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(page) {
        };
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PageView) holder.itemView).setPage(position);
    }
}

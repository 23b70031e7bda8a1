package com.cybezo.decoder.thumb;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.decoder.R;

/**
 * A cell of a preview grid: the thumbnail and its one-based number. A tap reports the cell's
 * position.
 */
public class PreviewItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public TextView indexText;

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public PreviewItemViewHolder(View view, final OnItemClickListener itemClickListener) {
        super(view);
        imageView = (ImageView) view.findViewById(R.id.image);
        indexText = (TextView) view.findViewById(R.id.index);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps on the cell do nothing.
                if (itemClickListener != null) {
                    // getAdapterPosition() is RecyclerView.NO_POSITION (-1) while the cell is
                    // being removed or the data changed before layout; the listener gets it as is.
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            }
        });
    }

    /**
     * The thumbnail could not be loaded.
     */
    public void showError() {
        imageView.setImageResource(android.R.drawable.ic_menu_report_image);
    }
}

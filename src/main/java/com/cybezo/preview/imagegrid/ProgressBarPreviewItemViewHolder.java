/*
 * A grid cell holder that adds a donut progress ring and the FileItem it currently shows. Download
 * callbacks compare that item's id to decide whether an update still applies. Both finished states
 * hide the ring and show the image.
 */
package com.cybezo.preview.imagegrid;

import android.view.View;

import com.cybezo.decoder.thumb.PreviewItemViewHolder;
import com.cybezo.decoder.thumb.PreviewItemViewHolder.OnItemClickListener;
import com.cybezo.decoder.widget.DonutProgress;
import com.cybezo.model.item.FileItem;
import com.cybezo.zsyp.R;

public class ProgressBarPreviewItemViewHolder extends PreviewItemViewHolder {
    public DonutProgress progressBar;
    public FileItem fileItem;

    public ProgressBarPreviewItemViewHolder(View view, OnItemClickListener itemClickListener) {
        super(view, itemClickListener);
        progressBar = (DonutProgress) view.findViewById(R.id.donut_progress);
        // Progress values are read on a 0–100 scale.
        progressBar.setMax(100);
        // Hidden at construction, so the index text set in bindItem stays invisible unless shown
        // elsewhere.
        indexText.setVisibility(View.GONE);
    }

    public void showThumbnail() {
        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError() {
        // Keeps the base error display, then makes sure the ring is gone and the image view is
        // visible.
        super.showError();
        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }
}

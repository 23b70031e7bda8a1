/*
 * A RecyclerView adapter that shows a grid of file thumbnails. Creating a holder inflates a cell
 * whose image fills the width and takes its height from the configured ImageSize. Binding stores
 * the item on the holder, cancels any pending request for that item and position, then asks
 * ImageThumbTaskManager for the image_128 thumbnail. The request key chooses between a full load
 * and a cache-only lookup.
 */
package com.cybezo.preview.imagegrid;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.cybezo.decoder.thumb.PreviewItemViewHolder;
import com.cybezo.decoder.thumb.PreviewItemViewHolder.OnItemClickListener;
import com.cybezo.model.DataTypes.Representation_Kind;
import com.cybezo.model.item.FileItem;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

public class PreviewThumbGridAdapter extends RecyclerView.Adapter {
    protected ArrayList<FileItem> items = new ArrayList<>();

    protected OnItemClickListener itemClickListener;
    protected ImageSize imageSize;
    /**
     * -1 means no key. A value of 0 or more makes the manager only consult its bitmap cache.
     */
    protected long requestKey = -1;

    protected Context context;

    /**
     * Each holder made by createHolder is appended here.
     */
    private ArrayList<PreviewItemViewHolder> holders = null;


    public PreviewThumbGridAdapter(Context context, ImageSize imageSize, OnItemClickListener itemClickListener) {
        this(context, imageSize, -1, itemClickListener);

    }

    public PreviewThumbGridAdapter(Context context, ImageSize imageSize, long requestKey, OnItemClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        holders = new ArrayList<>();

        this.imageSize = imageSize;
        this.requestKey = requestKey;
    }

    /**
     * Items without a version key get no thumbnail request at all.
     */
    private void bindThumb(final ProgressBarPreviewItemViewHolder holder, int position) {
        final FileItem item = items.get(position);
        holder.fileItem = item;

        if (item.getFile_version_key() != null) {
            // Only fires when the bitmap came from the cache, so it hides the ring that
            // loadThumbWithKey left visible.
            GetLargerImageTaskListener largerImageListener = new GetLargerImageTaskListener() {

                @Override
                public void onImageLoaded(Long fileId) {
                    hideProgress(holder);
                }

            };

            if (requestKey < 0) {
                ImageThumbTaskManager.getInstance(context).loadThumb(holder, imageSize, item, Representation_Kind.image_128, position, largerImageListener);
            } else {
                ImageThumbTaskManager.getInstance(context).loadThumbWithKey(holder, imageSize, item, Representation_Kind.image_128, requestKey, position, largerImageListener);
            }

        }
    }

    public ProgressBarPreviewItemViewHolder createHolder(ViewGroup parent, int viewType) {


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.preview_image_pager_item_layout, null, false);
        ProgressBarPreviewItemViewHolder holder = new ProgressBarPreviewItemViewHolder(view, itemClickListener);
        // The width stretches to the grid column while the height is fixed to imageSize, so every
        // cell has the same height.
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = imageSize.getHeight();
        holder.imageView.setLayoutParams(params);
        holders.add(holder);
        return holder;
    }


    public void cancelThumb(FileItem item, int position) {
        ImageThumbTaskManager.getInstance(context).cancelThumb(item, position);
    }

    /**
     * Posted so the visibility change runs on the image view's thread.
     */
    protected void hideProgress(final ProgressBarPreviewItemViewHolder holder) {
        holder.imageView.post(new Runnable() {
            @Override
            public void run() {
                holder.progressBar.setVisibility(View.GONE);
            }
        });
    }

    public void bindItem(ProgressBarPreviewItemViewHolder holder, int position) {
        holder.fileItem = items.get(position);
        // Shown one-based, so position 0 reads "1".
        holder.indexText.setText(String.valueOf(position + 1));
        if (holder.imageView != null) {
            // The holder already points to the new item, so this cancels any request for the new
            // item at this position before a fresh one is issued.
            cancelThumb(holder.fileItem, position);
        }
        bindThumb(holder, position);

    }

    /**
     * Replaces the list reference and redraws every cell.
     */
    public void setItems(ArrayList<FileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on every holder coming from createHolder.
        bindItem((ProgressBarPreviewItemViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }



}

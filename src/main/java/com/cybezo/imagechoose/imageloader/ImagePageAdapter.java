/*
 * Adapter for a grid of image paths that lets the user pick images by tapping them. Each bindView
 * attaches a fresh ItemClickListener. That listener toggles the path in the shared selectedPaths
 * list and redraws the cell's checkbox and dark overlay directly, without rebinding. When a cell
 * is rebound, bindView redraws the same state from selectedPaths, so that list decides what looks
 * selected. When the context is an ImageSelectedActivity, each change reports the new selection
 * size to it.
 */
package com.cybezo.imagechoose.imageloader;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.imagechoose.ImageSelectedActivity;
import com.cybezo.imagechoose.utils.CommonAdapter;
import com.cybezo.imagechoose.utils.ImageViewHolder;
import com.cybezo.zsyp.R;

import java.util.LinkedList;
import java.util.List;

public class ImagePageAdapter extends CommonAdapter<String> {

    private String folder;
    /**
     * Holder of the cell last tapped to select; in single-choice mode its views are reset before
     * the next pick.
     */
    ImageViewHolder selectedHolder;
    /**
     * Selected paths in tap order. getSelectedPaths hands out this same list, so callers see later
     * changes.
     */
    List<String> selectedPaths = new LinkedList<String>();
    boolean singleChoice = false;
    /**
     * Only its height is used, as the fixed height of every image cell.
     */
    private ImageSize imageSize;


    public ImagePageAdapter(Context context, List<String> mDatas, int itemLayoutId, String folder, boolean singleChoice, ImageSize imageSize) {
        super(context, mDatas, itemLayoutId);
        this.folder = folder;
        this.singleChoice = singleChoice;
        this.imageSize = imageSize;
    }

    @Override
    protected ImageViewHolder getHolder(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder = super.getHolder(position, convertView, parent);
        ImageView imageView = holder.findView(R.id.id_item_image);
        //设置 imageview 高度
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = imageSize.getHeight();
            imageView.setLayoutParams(layoutParams);
        }
        return holder;
    }

    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    @Override
    public void bindView(ImageViewHolder holder, final String item) {
        ImageView imageView = holder.findView(R.id.id_item_image);
        imageView.setImageResource(R.color.transparent);
        holder.loadImage(R.id.id_item_image, item);
        final ImageView selectView = holder.findView(R.id.id_item_select);
        imageView.setColorFilter(null);
        imageView.setOnClickListener(new ItemClickListener(this, holder, item));
        if (selectedPaths.contains(item)) {
            selectView.setImageResource(R.drawable.checkbox_circle_checked_white_bg);
            imageView.setColorFilter(Color.parseColor("#77000000"));
        } else {
            selectView.setImageResource(R.drawable.checkbox_circle_unchecked);
        }
    }

    static class ItemClickListener implements View.OnClickListener {
        final ImagePageAdapter adapter;
        private ImageViewHolder holder;
        private String path;

        public ItemClickListener(ImagePageAdapter adapter, ImageViewHolder holder, String path) {
            this.adapter = adapter;
            this.holder = holder;
            this.path = path;
        }

        private void deselect(ImageView imageView, ImageView selectView) {
            adapter.selectedPaths.remove(path);
            selectView.setImageResource(R.drawable.checkbox_circle_unchecked);
            imageView.setColorFilter(null);
            if (adapter.context instanceof ImageSelectedActivity) {
                ((ImageSelectedActivity) adapter.context).updateSelectedCount(adapter.selectedPaths.size());
            }
        }

        private void select(ImageView imageView, ImageView selectView) {
            // Caps the selection at 300 paths. With 299 selected, a tap adds the 300th; any
            // further tap only shows a toast.
            if (adapter.selectedPaths.size() < 300) {
                adapter.selectedPaths.add(path);
                selectView.setImageResource(R.drawable.checkbox_circle_checked_white_bg);
                imageView.setColorFilter(Color.parseColor("#77000000"));
                if (adapter.context instanceof ImageSelectedActivity) {
                    ((ImageSelectedActivity) adapter.context).updateSelectedCount(adapter.selectedPaths.size());
                }
            } else {
                MessageBoxFactory.showInfoToast(adapter.context, adapter.context.getString(R.string.max_files_upload_one_time));
            }
        }

        @Override
        public void onClick(View v) {
            ImageView imageView = holder.findView(R.id.id_item_image);
            final ImageView selectView = holder.findView(R.id.id_item_select);
            //已经选择过该图片
            if (adapter.selectedPaths.contains(path)) {
                //移除
                deselect(imageView, selectView);
            } else {

                if (adapter.singleChoice) {
                    adapter.selectedPaths.clear();
                    if (adapter.selectedHolder != null) {
                        ImageView selImageView = (ImageView) adapter.selectedHolder.findView(R.id.id_item_image);
                        ImageView selSelectView = (ImageView) adapter.selectedHolder.findView(R.id.id_item_select);
                        if (selImageView != null && selSelectView != null) {
                            deselect(selImageView, selSelectView);
                        }
                    }
                }
                //添加
                select(imageView, selectView);
                adapter.selectedHolder = holder;
            }
        }
    }
}

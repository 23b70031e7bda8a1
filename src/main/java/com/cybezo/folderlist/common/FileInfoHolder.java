/*
 * Holds the views of one file row, looked up once by id. It fills them from a FileItem: the name,
 * then size plus relative time, then a type icon and an optional thumbnail. A view missing from
 * the layout is skipped through null checks. onItemBound is an empty hook for subclasses.
 */
package com.cybezo.folderlist.common;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.TimeUtils;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.model.item.FileItem;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

public class FileInfoHolder {
    public Context context;
    public TextView nameView;
    public TextView contentView;
    public TextView dateView;
    public CheckBox checkBox;
    public ImageView thumbView;
    public View itemView;
    /**
     * Last item passed to bind; a null argument leaves it unchanged.
     */
    public FileItem currentItem;

    public FileInfoHolder(Context context, View view) {
        this.itemView = view;
        this.context = context;
        thumbView = (ImageView) view.findViewById(R.id.album_thumb);
        nameView = (TextView) view.findViewById(R.id.album_name);
        contentView = (TextView) view.findViewById(R.id.album_content);
        dateView = (TextView) view.findViewById(R.id.album_date);
        checkBox = (CheckBox) view.findViewById(R.id.album_checkbox);
    }

    public void bind(FileItem item) {
        if (item == null)
            return;
        currentItem = item;
        if (nameView != null)
            nameView.setText(item.getName());
        bindDate(item);
        bindThumb(item);
    }

    public void onItemBound(FileItem item) {

    }

    protected void bindDate(FileItem item) {
        if (dateView != null && item != null) {
            // Modified time wins over created time; with neither, the date text is left as it was.
            // Both branches read getSize() without a null check.
            if (item.getModified_at() != null) {
                dateView.setText(SystemHelper.formatFileSize(item.getSize().longValue()) + " , " +
                        TimeUtils.formatRelativeTime(context.getResources(), item.getModified_at().longValue()));
            } else if (item.getCreated_at() != null) {
                dateView.setText(SystemHelper.formatFileSize(item.getSize().longValue()) + ", " +
                        TimeUtils.formatRelativeTime(context.getResources(), item.getCreated_at().longValue()));
            }
        }
    }

    protected void bindThumb(FileItem item) {
        if (thumbView != null) {
            // The dimension is truncated to whole pixels and used for both icon width and height.
            int side_len = (int) context.getResources().getDimension(R.dimen.page_item_thumb_size);
            thumbView.setImageBitmap(ImageLoaderHelper.getInstance(context).getFileIcon(FileIconUtils.getFileType(item), side_len, side_len));
            String version_key = item.getFile_version_key();
            // The type icon is set first, and a thumbnail replaces it only when a version key
            // exists and a small thumbnail has been generated.
            thumbView.setTag(null);
            if (version_key != null && item.getSmall_thumbnail_generated()) {
                ImageLoaderHelper.getInstance(context).displayThumbnail(thumbView, version_key, item.getId());
            }
        }
    }
}

/*
 * Fills a file row for a review with the file's name, date and thumbnail. The thumbnail starts as
 * a generic icon for the file type. When the file has a version key and a generated small
 * thumbnail, the review-scoped representation for that file and review id is requested on top of
 * it.
 */
package com.cybezo.review.holder;

import android.content.Context;
import android.view.View;

import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.folderlist.common.FileInfoHolder;
import com.cybezo.model.item.FileItem;
import com.cybezo.zsyp.R;

public class ReviewDetailFileInfoHolder extends FileInfoHolder {


    public ReviewDetailFileInfoHolder(Context context, View root) {
        super(context, root);
    }

    public void bind(FileItem fileItem, long reviewId) {
        // A null item leaves the row exactly as it was.
        if (fileItem != null) {
            currentItem = fileItem;
            if (nameView != null) {
                nameView.setText(fileItem.getName());
            }
            bindDate(fileItem);
            loadThumbnail(fileItem, reviewId);
            onItemBound(fileItem);
        }
    }

    protected void loadThumbnail(FileItem fileItem, long review_id) {
        if (thumbView != null) {
            // The type icon is shown first as a placeholder, square at the page_item_thumb_size
            // dimension.
            int size = (int) context.getResources().getDimension(R.dimen.page_item_thumb_size);
            thumbView.setImageBitmap(ImageLoaderHelper.getInstance(context).getFileIcon(
                    FileIconUtils.getFileType(fileItem), size, size));
            String key = fileItem.getFile_version_key();
            // The tag is reset on every bind, whether or not a representation is requested.
            thumbView.setTag(null);
            // Without a version key or a generated small thumbnail, the type icon stays.
            if (key != null && fileItem.getSmall_thumbnail_generated()) {
                ImageLoaderHelper.getInstance(context).displayReviewRepresentation(thumbView, key, fileItem.getId(), review_id, ImageLoaderHelper.IMAGE_KIND.image_64);
            }
        }
    }


}

/*
 * Binds the shared views of a transfer list row. It looks them up once from a row view, loads a
 * thumbnail for a LocalItem, and formats the item's size and time as its description. Subclasses
 * switch the row between waiting, progress, completed and failed looks. They keep the bound item
 * in currentItem so that resetLayout and click handlers can read it back. Any looked-up view may
 * be null when the row layout lacks that id, which is why most uses of these views are
 * null-checked.
 */
package com.cybezo.transfer.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.TimeUtils;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.model.item.LocalItem;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

public abstract class BaseTransportStateHolder {

    protected View cancelButton = null;
    protected View transportLayout = null;
    protected ProgressBar progressBar;
    protected TextView stateText;
    protected ImageView thumbnail;
    protected TextView nameText;

    protected TextView descText;

    public Context context;

    public LocalItem currentItem;

    protected View infoLayout;
    private View rootView;

    /**
     * Looks up every child view from rootView once, and findViewById returns null for an id the
     * layout lacks. The row itself is kept for setBackgroundRes.
     */
    public BaseTransportStateHolder(Context context, View rootView) {
        this.context = context;
        cancelButton = rootView.findViewById(R.id.cancelButton);
        transportLayout = rootView.findViewById(R.id.layout_Frame_tran);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        stateText = (TextView) rootView.findViewById(R.id.textState);
        thumbnail = (ImageView) rootView.findViewById(R.id.thumber);
        nameText = (TextView) rootView.findViewById(R.id.itemName);
        descText = (TextView) rootView.findViewById(R.id.itemDesc);
        infoLayout = rootView.findViewById(R.id.layout_info);
        this.rootView = rootView;
    }

    /**
     * Restores the normal look: full opacity and a hidden cancel button. If an item has been
     * bound, its size-and-time description is also written again.
     */
    protected void resetLayout() {
        if (transportLayout != null) {
            transportLayout.setAlpha(1f);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
        if (currentItem != null)
            bindDescription(currentItem);
    }

    public void setBackgroundRes(int res) {
        rootView.setBackgroundResource(res);
    }

    public void setCancelListener(View.OnClickListener l) {
        if (cancelButton != null)
            cancelButton.setOnClickListener(l);
    }

    /**
     * The type icon is set first so the row never shows an earlier image while a real thumbnail
     * loads. A local file that has no small thumbnail yet is decoded from its path at 100x80 dp.
     * Otherwise a server thumbnail keyed by the version key and file id is used, falling back to
     * the local path. Any exception is printed and the type icon stays in place.
     */
    public void loadThumbnail(LocalItem item) {
        if (thumbnail != null) {
            int defaulSize = (int) context.getResources().getDimension(R.dimen.page_item_thumb_size);

            //加载默认图标
            thumbnail.setImageBitmap(ImageLoaderHelper.getInstance(context).getFileIcon(FileIconUtils.getFileTypeByName(item.getName()), defaulSize, defaulSize));
            if (item.shouldShowIconByPath() && !item.hasSmall_thumbnail_generated()) {
                ImageLoaderHelper.getInstance(context).displayLocalFile(thumbnail, item.getPath(), SystemHelper.dpToPx(context, 100f), SystemHelper.dpToPx(context, 80f));
            } else try {
                String fileVersionKey = item.getFile_version_key();
                if (!TextUtils.isEmpty(fileVersionKey)) {
                    ImageLoaderHelper.getInstance(context).displayThumbnail(thumbnail, fileVersionKey, item.getFile_id());
                } else if (item.shouldShowIconByPath()) {
                    ImageLoaderHelper.getInstance(context).displayLocalFile(thumbnail, item.getPath(), SystemHelper.dpToPx(context, 100f), SystemHelper.dpToPx(context, 80f));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Prefers the created time over the modified time; with neither, only the formatted size is
     * shown.
     */
    public void bindDescription(LocalItem item) {
        if (item.getCreated_at() != null) {
            descText.setText(SystemHelper.formatFileSize(item.getSize()) + ", " + TimeUtils.formatRelativeTime(context.getResources(), item.getCreated_at()));
        } else if (item.getModified_at() != null) {
            descText.setText(SystemHelper.formatFileSize(item.getSize()) + " , " + TimeUtils.formatRelativeTime(context.getResources(), item.getModified_at()));
        } else {
            descText.setText(SystemHelper.formatFileSize(item.getSize()));
        }
    }

}

/*
 * A progress dialog for one download. onAttach reads the FileItem from the "ItemInfo" argument and
 * sets up a box with only a Cancel button. createContentView fills in the name, the size and a
 * type icon or thumbnail, and updateProgress sets the text and the bar as bytes arrive.
 */
package com.cybezo.preview.exportfile;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.model.item.FileItem;
import com.cybezo.orm.LibraryService;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

/**
 * 下载对话框，展示下载进度
 */
public class FileDownloadDialog extends BaseMessageBox {

    private TextView descView;
    private ProgressBar progressBar;
    private FileItem fileItem;

    @Override
    public View createContentView(LayoutInflater inflater) {
        // Relies on onAttach having run first, since fileItem is read from the arguments there.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_file_download, null);
        ImageView downloadIcon = (ImageView) root.findViewById(R.id.download_icon);
        TextView fileName = (TextView) root.findViewById(R.id.download_file_name);
        descView = (TextView) root.findViewById(R.id.download_file_desc);
        progressBar = (ProgressBar) root.findViewById(R.id.download_progress);
        fileName.setText(fileItem.getName());
        // Starts at 0 of the item's size, so the full size shows before the first progress
        // callback.
        updateProgress(0, fileItem.getSize());

        //设置文件类型icon
        int tWidth = (int) getResources().getDimension(R.dimen.page_item_thumb_size);
        String fileVersionKey = fileItem.getFile_version_key();
        downloadIcon.setImageBitmap(ImageLoaderHelper.getInstance(getActivity()).getFileIcon(FileIconUtils.getFileType(fileItem), tWidth, tWidth));
        downloadIcon.setTag(null);
        //有缩略图时加载缩略图
        if ((fileVersionKey != null && fileItem.getSmall_thumbnail_generated()) ||
                LibraryService.getInstance(getActivity()).isOffline(fileItem.getId())) {
            // The type icon set above stays unless a thumbnail is loaded here, which happens when
            // a thumbnail was generated for a known version key or the item is held offline.
            ImageLoaderHelper.getInstance(getActivity()).displayThumbnail(downloadIcon, fileVersionKey, fileItem.getId());
        }


        return root;
    }

    /**
     * The views are null until createContentView runs, so earlier calls change nothing.
     */
    public void updateProgress(long current, long total) {
        if (descView != null) {
            descView.setText(SystemHelper.formatFileSize(current) + " / " + SystemHelper.formatFileSize(total));
        }
        if (progressBar != null) {
            if (total > 0) {
                // Integer division, e.g. 3 MB of 12 MB gives 25; a total of 0 or less keeps the
                // bar at 0.
                progressBar.setProgress((int) (current * 100 / total));
            } else {
                progressBar.setProgress(0);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fileItem = (FileItem) getArguments().getSerializable("ItemInfo");
        // No title, no OK text and a Cancel text, with cancelable and cancelOnTouchOutside both
        // false, so Back or an outside tap does not dismiss it.
        creater = new MessageBoxFactory.Creater();
        creater.mTitle = null;
        creater.okText = null;
        creater.cancelText = getString(R.string.cancel);
        creater.cancelOnTouchOutside = false;
        creater.cancelable = false;
    }
}

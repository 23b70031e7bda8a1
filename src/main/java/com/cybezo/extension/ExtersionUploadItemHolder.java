/*
 * Fills one upload-list row from a file path: the name text, the last-modified date and a
 * thumbnail, and wires the row's rename button. It extends RecyclerView.ViewHolder but is also
 * built around a plain row view by the ListView adapter in ExtersionUploadFileListActivity; the
 * bind methods are independent of one another.
 */
package com.cybezo.extension;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.model.DataTypes.FileTypes;
import com.cybezo.utils.SystemHelper;
import com.cybezo.utils.Utils;
import com.cybezo.zsyp.R;

public class ExtersionUploadItemHolder extends RecyclerView.ViewHolder {

    Context context;
    TextView nameView;
    TextView renameView;
    TextView dateView;
    ImageView thumbView;

    public ExtersionUploadItemHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        nameView = (TextView) itemView.findViewById(R.id.album_name);
        dateView = (TextView) itemView.findViewById(R.id.album_date);
        thumbView = (ImageView) itemView.findViewById(R.id.album_thumb);
    }

    public void setDateText(String path) {
        String date = Utils.formatDate(SystemHelper.getLastModified(path), context.getString(R.string.no_limited));
        dateView.setText(date);
    }

    public void bindNameAndRename(String path, View.OnClickListener renameListener) {
        String nameText = null;
        // If formatName throws, the trace is printed and the name view keeps its old text, which
        // for a reused row is the previous row's name; the rename button is still wired.
        try {
            nameText = formatName(path);
            nameView.setText(nameText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Looked up on every bind so the listener is replaced and a recycled row's button acts on
        // its current position.
        renameView = (TextView) itemView.findViewById(R.id.rename);
        renameView.setOnClickListener(renameListener);
    }

    public void bindThumb(String path) {
        FileTypes fileType = FileIconUtils.getFileTypeByName(path);
        int size = SystemHelper.dpToPx(context, 80.0F);
        // The type icon, 80 dp square, is set first; for bmp, jpg, jpeg and gif the loader is then
        // asked to put the file's own image, 100 by 80 dp, into the same view.
        Bitmap bitmap = ImageLoaderHelper.getInstance(context).getFileIcon(fileType, size, size);
        thumbView.setImageBitmap(bitmap);
        if (fileType.equals(FileTypes.bmp) || fileType.equals(FileTypes.jpg) || fileType.equals(FileTypes.jpeg) || fileType.equals(FileTypes.gif)) {
            int width = SystemHelper.dpToPx(context, 100.0F);
            int height = SystemHelper.dpToPx(context, 80.0F);
            ImageLoaderHelper.getInstance(context).displayLocalFile(thumbView, path, width, height);
        }
    }

    protected String formatName(String path) {
        return SystemHelper.getFileName(path);
    }
}

package com.cybezo.folderlist.originversion;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.TimeUtils;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.model.DataTypes;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;
import com.serverconfig.ServiceConfig;

/**
 * Row views for one file version, rebound each time the list reuses a row.
 */
class FileVersionHolder {
    final OriginVersion version;
    private Context context;
    private TextView timeView, userName, albumName, versionView, fileSize, versionCurrent, versionDesc;
    private ImageView albumThumb, iconTime;
    private View clickArea;
    private LinearLayout originTip;

    public FileVersionHolder(OriginVersion originVersion, Context mContext, View convertView) {
        version = originVersion;
        this.context = mContext;
        iconTime = (ImageView) convertView.findViewById(R.id.icon_time);
        clickArea = convertView.findViewById(R.id.lin_click);
        timeView = (TextView) convertView.findViewById(R.id.time);
        userName = (TextView) convertView.findViewById(R.id.user_name);
        albumName = (TextView) convertView.findViewById(R.id.album_name);
        versionView = (TextView) convertView.findViewById(R.id.version);
        versionDesc = (TextView) convertView.findViewById(R.id.version_desc);
        albumThumb = (ImageView) convertView.findViewById(R.id.album_thumb);
        fileSize = (TextView) convertView.findViewById(R.id.file_size);
        versionCurrent = (TextView) convertView.findViewById(R.id.version_current);
        originTip = (LinearLayout) convertView.findViewById(R.id.origin_tip);
    }

    public void bind(int position, DataTypes.FileVersion item) {
        if (albumThumb != null) {
            // The placeholder icon is decoded square at the thumb size, then replaced by the
            // server thumbnail once it loads.
            int width = (int) version.getResources().getDimension(R.dimen.page_item_thumb_size);
            Bitmap bitmap = ImageLoaderHelper.getInstance(version.getActivity())
                    .getFileIcon(FileIconUtils.getFileTypeByName(item.name), width, width);
            albumThumb.setImageBitmap(bitmap);
            String thumbUrl = ServiceConfig.getServerUrl() + "/" + "file/representation_download"
                    + "?" + "kind=" + "image_64" + "&file_version_key="
                    + item.file_version_key + "&file_version_id=" + (item.id > 0 ? item.id : item.file_id);
            ImageLoaderHelper.getInstance(version.getActivity()).displayImage(albumThumb, thumbUrl);
        }

        // Only row 0 shows the "current" marker and keeps right padding on the name to make room
        // for it.
        if (position != 0) {
            versionCurrent.setVisibility(View.GONE);
            albumName.setPadding(0, 0, 0, 0);
        } else {
            versionCurrent.setVisibility(View.VISIBLE);
            albumName.setPadding(0, 0, context.getResources().getDimensionPixelOffset(R.dimen.his_version_name_right_padding), 0);
        }
        if (timeView != null)
            timeView.setText(TimeUtils.formatRelativeTime(version.getResources(), (item).modified_at));
        if (userName != null) {
            if ((item).updater != null)
                userName.setText((item).updater.getName());
            else
                userName.setVisibility(View.GONE);
        }
        if (albumName != null)
            albumName.setText(((item)).name);
        if (versionView != null)
            versionView.setText("V" + (version.versionBundle.file_versions.length - position));

        // The remark row is hidden for null, empty, or the literal text "null".
        if (versionDesc != null && (item).remark != null && !"".equals((item).remark) &&
                !"null".equals((item).remark)) {
            versionDesc.setText(version.getString(R.string.remarks_with_info,
                    (item).remark));
            versionDesc.setVisibility(View.VISIBLE);
        } else {
            versionDesc.setVisibility(View.GONE);
        }
        if (fileSize != null)
            fileSize.setText(SystemHelper.formatFileSize(item.size));

        // Every branch sets the icon, tip and click area again because recycled rows keep the
        // state of their last bind.
        if (position == 0) {
            iconTime.setImageResource(R.drawable.origin_version);
            // The origin tip shows only when row 0 is the sole version.
            if (version.versionBundle.file_versions != null && version.versionBundle.file_versions.length > 1)
                originTip.setVisibility(View.GONE);
            else
                originTip.setVisibility(View.VISIBLE);
        } else if (position >= version.versionBundle.file_versions.length - 1) {
            clickArea.setVisibility(View.GONE);
            iconTime.setImageResource(R.drawable.history_clock);
            iconTime.setVisibility(View.VISIBLE);
            originTip.setVisibility(View.GONE);
        } else {
            clickArea.setVisibility(View.VISIBLE);
            iconTime.setImageResource(R.drawable.history_clock);
            iconTime.setVisibility(View.VISIBLE);
        }
    }

}

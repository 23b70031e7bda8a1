package com.cybezo.extension;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cybezo.zsyp.R;

/**
 * Lists the activity's uploadPaths and shows the renamed name where renameMaps has one.
 */
public class ExtersionUploadFileListActivity$SimpleFileListAdapter extends BaseAdapter {
    final ExtersionUploadFileListActivity activity;

    public ExtersionUploadFileListActivity$SimpleFileListAdapter(ExtersionUploadFileListActivity activity, boolean selectable) {
        this.activity = activity;
        this.selectable = selectable;
    }

    protected boolean selectable;

    @Override
    public int getCount() {
        // A missing path list shows as an empty list instead of failing.
        return activity.uploadPaths != null ? activity.uploadPaths.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return activity.uploadPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are stable only while the list order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.extersion_select_upload_item, null);
        }
        ExtersionUploadItemHolder holder = new ExtersionUploadItemHolder(activity, convertView);
        String item = activity.uploadPaths.get(position);
        // Lookup is by original path; date and thumbnail below still use that original path, only
        // the name shows the rename.
        String rename = activity.renameMaps.get(item);
        ExtersionUploadFileListActivity$SimpleFileListAdapter$1 renameListener =
                new ExtersionUploadFileListActivity$SimpleFileListAdapter$1(this, position);
        if (rename != null) {
            holder.bindNameAndRename(rename, renameListener);
        } else {
            holder.bindNameAndRename(item, renameListener);
        }
        holder.setDateText(item);
        holder.bindThumb(item);
        return convertView;
    }
}

/*
 * Shows the paths passed in the starting intent's "upload_path" list, lets the user give each one
 * a new name, and hands the list plus the renames back to the caller. The adapter reads the
 * activity's uploadPaths and renameMaps directly. A row's rename button calls showRenameDialog,
 * and its PathRenameListener stores the chosen name in renameMaps under the original path and sets
 * resultChanged. Back returns both extras with RESULT_OK only after at least one rename. The paths
 * are never changed; a rename lives only as a map entry.
 */
package com.cybezo.extension;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.dialog.ExtersionRenameDialog;
import com.cybezo.framework.BaseActivity;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ExtersionUploadFileListActivity extends BaseActivity {
    @Override
    public boolean isCustomToolbar() {
        ActionBarHelperNew.setTitleWithBack(this, getString(R.string.upload_list), true);
        return true;
    }

    /**
     * Original paths from the intent; rows, click positions and map keys all refer to this list.
     */
    ArrayList<String> uploadPaths;
    HashMap<String, String> renameMaps;
    /**
     * Set only by PathRenameListener.onRename; while false, back sets no result, so the caller
     * sees the platform default of RESULT_CANCELED.
     */
    boolean resultChanged = false;

    @Override
    public void onBackPressed() {
        if (resultChanged) {
            Intent intent = new Intent();
            intent.putExtra("upload_path", uploadPaths);
            intent.putExtra("rename_maps", renameMaps);
            setResult(RESULT_OK, intent);
        }
        supportFinishAfterTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_filelist);
        // Unchecked casts of the serialized extras; a missing "upload_path" gives null, which
        // getCount treats as zero rows.
        uploadPaths = (ArrayList<String>) getIntent().getSerializableExtra("upload_path");
        renameMaps = (HashMap<String, String>) getIntent().getSerializableExtra("rename_maps");

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(createAdapter());
    }

    protected SimpleFileListAdapter createAdapter() {
        return new SimpleFileListAdapter(this, true);
    }

    protected ExtersionRenameDialog renameDialog;

    protected void showRenameDialog(final String path) {
        // A new dialog is built only when none exists or the last one is hidden, so a second tap
        // while it shows is ignored.
        if (renameDialog == null || !renameDialog.isVisible()) {
            renameDialog = new ExtersionRenameDialog();
            renameDialog.setRenameListener(new PathRenameListener(this, path));
            Bundle args = new Bundle();
            args.putString("Title_Name", getString(R.string.rename));
            // A pending new name wins over the original path, so reopening the dialog shows the
            // last chosen name.
            String name = getDisplayName(renameMaps.containsKey(path) ? renameMaps.get(path) : path);
            args.putString("text", name);
            renameDialog.setArguments(args);
            renameDialog.show(getSupportFragmentManager(), "rename");
        }
    }

    protected String getDisplayName(String path) {
        return SystemHelper.getFileName(path);
    }

    static class PathRenameListener implements ExtersionRenameDialog.OnRenameActiondoListener {
        final ExtersionUploadFileListActivity activity;
        final String path;

        PathRenameListener(ExtersionUploadFileListActivity activity, String path) {
            this.activity = activity;
            this.path = path;
        }

        @Override
        public void onRename(View v, String item, String extension) {
            activity.uploadPaths.indexOf(path);
            // Keyed by the original path, so renaming the same row again overwrites the earlier
            // name; e.g. item "report" with extension ".pdf" stores "report.pdf".
            activity.renameMaps.put(path, item + extension);
            activity.resultChanged = true;
            SystemHelper.hideSoftInput(v);
            // Dismisses through the activity field, which still holds the dialog that created this
            // listener because showRenameDialog never replaces a visible one.
            activity.renameDialog.dismiss();
        }
    }

    public static class SimpleFileListAdapter extends BaseAdapter {
        final ExtersionUploadFileListActivity activity;

        public SimpleFileListAdapter(ExtersionUploadFileListActivity activity, boolean selectable) {
            this.activity = activity;
            this.selectable = selectable;
        }

        protected boolean selectable;

        @Override
        public int getCount() {
            return activity.uploadPaths != null ? activity.uploadPaths.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return activity.uploadPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.extersion_select_upload_item, null);
            }
            // A fresh holder is made on each call and looks up the row's views again, so a reused
            // convertView is fully rebound.
            ExtersionUploadItemHolder holder = new ExtersionUploadItemHolder(activity, convertView);
            String item = activity.uploadPaths.get(position);
            String rename = activity.renameMaps.get(item);
            RenameButtonClickListener renameListener = new RenameButtonClickListener(this, position);
            // The shown name is the rename if there is one, while the date and thumbnail below
            // still come from the original path, since the rename is only a map entry.
            if (rename != null) {
                holder.bindNameAndRename(rename, renameListener);
            } else {
                holder.bindNameAndRename(item, renameListener);
            }
            holder.setDateText(item);
            holder.bindThumb(item);
            return convertView;
        }

        static class RenameButtonClickListener implements View.OnClickListener {
            final SimpleFileListAdapter adapter;
            final int position;

            RenameButtonClickListener(SimpleFileListAdapter adapter, int position) {
                this.adapter = adapter;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // Looks the path up at click time from the row position captured when the view was
                // bound.
                adapter.activity.showRenameDialog(adapter.activity.uploadPaths.get(position));
            }
        }
    }
}

package com.cybezo.extension;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.dialog.ExtersionRenameDialog;
import com.cybezo.framework.BaseActivity;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the selected upload paths and lets each be renamed; the edits go back to the caller only
 * when something changed.
 */
public class ExtersionUploadFileListActivity extends BaseActivity {
    @Override
    public boolean isCustomToolbar() {
        ActionBarHelperNew.setTitleWithBack(this, getString(R.string.upload_list), true);
        return true;
    }

    ArrayList<String> uploadPaths;
    HashMap<String, String> renameMaps;
    boolean resultChanged = false;

    @Override
    public void onBackPressed() {
        // Without a rename no result is set, so the caller keeps its own list and map untouched.
        if (resultChanged) {
            Intent intent = new Intent();
            // The same keys read in onCreate are used, so the caller reads the result the way it
            // sent the input.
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
        // Both extras are read as-is; the adapter reads renameMaps on every row, so the caller is
        // expected to send a map.
        uploadPaths = (ArrayList<String>) getIntent().getSerializableExtra("upload_path");
        renameMaps = (HashMap<String, String>) getIntent().getSerializableExtra("rename_maps");

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(createAdapter());
    }

    protected ExtersionUploadFileListActivity$SimpleFileListAdapter createAdapter() {
        return new ExtersionUploadFileListActivity$SimpleFileListAdapter(this, true);
    }

    protected ExtersionRenameDialog renameDialog;

    protected void showRenameDialog(final String path) {
        // A second tap while the dialog is showing is ignored, so one rename listener is active at
        // a time.
        if (renameDialog == null || !renameDialog.isVisible()) {
            renameDialog = new ExtersionRenameDialog();
            renameDialog.setRenameListener(new ExtersionUploadFileListActivity$1(this, path));
            Bundle args = new Bundle();
            args.putString("Title_Name", getString(R.string.rename));
            // The prefilled text is the newest name if the path was renamed before, otherwise the
            // file name of the original path.
            String name = getDisplayName(renameMaps.containsKey(path) ? renameMaps.get(path) : path);
            args.putString("text", name);
            renameDialog.setArguments(args);
            renameDialog.show(getSupportFragmentManager(), "rename");
        }
    }

    protected String getDisplayName(String path) {
        return SystemHelper.getFileName(path);
    }
}

package com.cybezo.extension;

import android.view.View;

import com.cybezo.dialog.ExtersionRenameDialog;
import com.cybezo.utils.SystemHelper;

/**
 * Rename callback bound to one original path; renames are keyed by that path, never by the new
 * name.
 */
class ExtersionUploadFileListActivity$1 implements ExtersionRenameDialog.OnRenameActiondoListener {
    final ExtersionUploadFileListActivity activity;
    final String path;

    ExtersionUploadFileListActivity$1(ExtersionUploadFileListActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onRename(View v, String item, String extension) {
        activity.uploadPaths.indexOf(path);
        // The new name is the edited base name plus the extension the dialog passes back, e.g.
        // "report" + ".pdf".
        activity.renameMaps.put(path, item + extension);
        // Marks the result as changed so onBackPressed returns the map to the caller.
        activity.resultChanged = true;
        SystemHelper.hideSoftInput(v);
        activity.renameDialog.dismiss();
    }
}

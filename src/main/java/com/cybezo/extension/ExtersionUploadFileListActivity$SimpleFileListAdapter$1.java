package com.cybezo.extension;

import android.view.View;

/**
 * Click handler for one row's rename button; it keeps the row position, not the path.
 */
class ExtersionUploadFileListActivity$SimpleFileListAdapter$1 implements View.OnClickListener {
    final ExtersionUploadFileListActivity$SimpleFileListAdapter adapter;
    final int position;

    ExtersionUploadFileListActivity$SimpleFileListAdapter$1(ExtersionUploadFileListActivity$SimpleFileListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The path is looked up at click time, so it follows the list as it stands when tapped.
        adapter.activity.showRenameDialog(adapter.activity.uploadPaths.get(position));
    }
}

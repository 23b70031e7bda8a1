package com.cybezo.framework;

import android.os.Bundle;

import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;

import java.util.ArrayList;

/**
 * A delayed task that asks the user to confirm an upload needing Wi-Fi; the folder and file list
 * travel in the Bundle.
 */
class BaseFragment$1 implements Runnable {
    
    BaseFragment$1(final BaseFragment fragment, final long folderId,
                   final ArrayList fileList) {
        super();
        this.folderId = folderId;
        this.fileList = fileList;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Bundle data = new Bundle();
        NetworkException networkException = new NetworkException(NetworkException.NetExcep.upload_wify_only);
        // The keys "exception", "FolderID" and "fileList" are what the dialog's handler reads
        // back.
        data.putSerializable("exception", networkException);
        data.putLong("FolderID", this.folderId);
        data.putSerializable("fileList", this.fileList);
        // By the time this runs the fragment may be detached, so the activity can be null.
        BaseActivity activity = (BaseActivity) this.fragment.getActivity();
        MessageBoxFactory.handleNetworkException(activity, networkException, data);
    }

    final long folderId;
    final ArrayList fileList;
    final BaseFragment fragment;
}

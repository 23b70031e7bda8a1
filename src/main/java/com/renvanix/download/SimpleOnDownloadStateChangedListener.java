/*
 * Implements every OnDownloadStateChangedListener method as a no-op. A listener can extend it,
 * override only the events it needs, and register through DownloadProgressListener.addListener.
 */
package com.renvanix.download;

import com.cybezo.model.DataTypes.Representation;
import com.cybezo.model.item.LocalItem;

public class SimpleOnDownloadStateChangedListener implements OnDownloadStateChangedListener {
    @Override
    public void onStart(long index, long fileId) {

    }

    @Override
    public void onSuccess(long index, long fileId) {

    }

    @Override
    public void onCancel(long index, long fileId) {

    }

    @Override
    public void onFault(long index, long fileId) {

    }

    @Override
    public void onUpdate(long index, long fileId, long totalSize, long downloaded) {

    }

    @Override
    public void onGenerateFault(Representation rep, long index, long fileId) {

    }

    @Override
    public void onUpdateSuccess(LocalItem content) {

    }

    @Override
    public void onUpdateFault(LocalItem content) {

    }

    @Override
    public void onGenerated(long index, long fileId) {

    }
}

/*
 * Receives the download state changes that DownloadProgressListener reads from broadcasts,
 * identified by queue index and file id. Update success and update fault pass the whole LocalItem
 * instead.
 */
package com.renvanix.download;

import com.cybezo.model.DataTypes.Representation;
import com.cybezo.model.item.LocalItem;

public interface OnDownloadStateChangedListener {
    void onStart(long index, long fileId);
    void onSuccess(long index, long fileId);
    void onCancel(long index, long fileId);
    void onFault(long index, long fileId);
    void onUpdate(long index, long fileId, long totalSize, long downloaded);
    void onGenerateFault(Representation rep, long index, long fileId);
    void onUpdateSuccess(LocalItem content);
    void onUpdateFault(LocalItem content);
    void onGenerated(long index, long fileId);
}

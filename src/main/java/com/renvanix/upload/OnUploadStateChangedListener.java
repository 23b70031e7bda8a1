/*
 * Callback contract for per-item upload events as relayed by the upload broadcast receiver: start,
 * progress, success, fault and cancel.
 */
package com.renvanix.upload;

import com.cybezo.model.item.LocalItem;

public interface OnUploadStateChangedListener
{
    public void onUpdate(long i, long total, long uploaded);

    public void onSuccess(LocalItem item);

    public void onStart(long i, String path);

    public void onFault(long i, String path);

    public void onCancel(long i, String path);
}

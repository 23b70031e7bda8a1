/*
 * An abstract task for the task poll that carries a preview-download listener and an optional
 * download tool.
 */
package com.cybezo.fileload.task;

import com.cybezo.fileload.CybezoItemDownloadTools;
import com.cybezo.fileload.OnPreviewDownloadUpdateListener;
import com.cybezo.taskpoll.BaseProcessable;

public abstract class BaseFileLoadTask extends BaseProcessable {

    public OnPreviewDownloadUpdateListener listener;
    protected CybezoItemDownloadTools downloadTools;

    public BaseFileLoadTask(OnPreviewDownloadUpdateListener listener) {
        this.listener = listener;
    }

    protected abstract String getTaskName();


    /**
     * Forwards the new listener to the tool only once the tool exists.
     */
    public void setListener(OnPreviewDownloadUpdateListener listener) {
        this.listener = listener;
        if (downloadTools != null) {
            downloadTools.setListener(listener);
        }
    }
}

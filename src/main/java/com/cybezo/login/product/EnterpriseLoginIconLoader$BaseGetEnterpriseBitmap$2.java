package com.cybezo.login.product;

import com.renvanix.download.OnDownloadUpdateListener;

/**
 * Logo downloads run inside the task's process step; their outcome is read from the files
 * afterwards (a missing file means no logo and a refresh on the next load), so nothing is done here.
 */
class EnterpriseLoginIconLoader$BaseGetEnterpriseBitmap$2 implements OnDownloadUpdateListener {
    EnterpriseLoginIconLoader$BaseGetEnterpriseBitmap$2(EnterpriseLoginIconLoader$BaseGetEnterpriseBitmap task) {
    }

    @Override
    public void onProgress(long total, long current) {
    }

    /**
     * The downloaded flag is ignored as well. Success and failure both leave the outcome to
     * whether the file exists.
     */
    @Override
    public void onFinished(String filePath, boolean downloaded) {
    }

    @Override
    public void onFailed(Exception exception) {
    }

    @Override
    public void onCanceled() {
    }
}

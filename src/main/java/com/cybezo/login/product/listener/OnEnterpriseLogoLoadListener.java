package com.cybezo.login.product.listener;

import android.graphics.Bitmap;

/**
 * Follows EnterpriseLoginIconLoader: the logo at hand first, then the outcome of a refresh from the
 * server. The refresh callbacks arrive on a worker thread.
 */
public interface OnEnterpriseLogoLoadListener {
    void onLogoLoaded(Bitmap bitmap);

    /**
     * Comes before a refresh. onUpdateSkipped, onLogoUpdated or onUpdateFailed then report how it
     * ended.
     */
    void onUpdateStarted();

    void onUpdateSkipped();

    void onLogoUpdated(Bitmap bitmap);

    void onUpdateFailed();
}

/*
 * All five callbacks have empty bodies, so an instance passed as it is ignores the first logo and
 * every refresh outcome.
 */
package com.cybezo.login.product.listener;

import android.graphics.Bitmap;

/**
 * Empty listener; subclasses override only the callbacks they need.
 */
public class SimpleOnEnterpriseLogoLoadListener implements OnEnterpriseLogoLoadListener {
    @Override
    public void onLogoLoaded(Bitmap bitmap) {
    }

    @Override
    public void onUpdateStarted() {
    }

    @Override
    public void onUpdateSkipped() {
    }

    @Override
    public void onLogoUpdated(Bitmap bitmap) {
    }

    @Override
    public void onUpdateFailed() {
    }
}

package com.cybezo.login.product;

import android.graphics.Bitmap;

import com.cybezo.login.product.listener.SimpleOnEnterpriseLogoLoadListener;

/**
 * Both the cached logo and a later downloaded one go to showLogo, which ignores null bitmaps.
 */
class CybezoLoginFragment$4 extends SimpleOnEnterpriseLogoLoadListener {
    final CybezoLoginFragment fragment;

    CybezoLoginFragment$4(CybezoLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLogoLoaded(Bitmap bitmap) {
        fragment.showLogo(bitmap);
    }

    @Override
    public void onLogoUpdated(Bitmap bitmap) {
        fragment.showLogo(bitmap);
    }
}

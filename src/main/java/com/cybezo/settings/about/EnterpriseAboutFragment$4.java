package com.cybezo.settings.about;

import android.graphics.Bitmap;

/**
 * Sets the logo on the UI thread for showLogo.
 */
class EnterpriseAboutFragment$4 implements Runnable{
    final EnterpriseAboutFragment fragment;
    final Bitmap bitmap;

    EnterpriseAboutFragment$4(EnterpriseAboutFragment fragment, Bitmap bitmap1){
        this.fragment = fragment;
        bitmap = bitmap1;
    }

    public void run(){
        fragment.logoView.setImageBitmap(bitmap);
    }
}

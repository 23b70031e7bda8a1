package com.cybezo.login.product;

import android.graphics.Bitmap;

class CybezoLoginFragment$6 implements Runnable {
    final CybezoLoginFragment fragment;
    final Bitmap bitmap;

    CybezoLoginFragment$6(CybezoLoginFragment fragment, Bitmap bitmap) {
        this.fragment = fragment;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Runs on the UI thread. logoView is set in onCreateView before the loader is asked for a
        // logo.
        fragment.logoView.setImageBitmap(bitmap);
    }
}

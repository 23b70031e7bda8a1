package com.cybezo.login.product;

import android.view.View;

/**
 * Login button handler. It runs enterApp, which checks version support first.
 */
class CybezoLoginFragment$1 implements View.OnClickListener {
    final CybezoLoginFragment fragment;

    CybezoLoginFragment$1(CybezoLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.enterApp();
    }
}

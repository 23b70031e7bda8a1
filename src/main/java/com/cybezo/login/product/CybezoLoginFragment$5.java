package com.cybezo.login.product;

import android.view.View;

import com.cybezo.CybezoRedirector;

class CybezoLoginFragment$5 implements View.OnClickListener {
    final CybezoLoginFragment fragment;

    CybezoLoginFragment$5(CybezoLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Opens environment selection. onResume refreshes the label when this screen returns.
        CybezoRedirector.startEnvSelect(this.fragment.baseActivity);
    }
}

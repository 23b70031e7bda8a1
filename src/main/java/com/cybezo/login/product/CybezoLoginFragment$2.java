package com.cybezo.login.product;

import android.content.Context;
import android.view.View;

import com.cybezo.CybezoRedirector;

/**
 * Register button handler: opens the web register page and closes the login screen, which the
 * page brings back when it is left.
 */
class CybezoLoginFragment$2 implements View.OnClickListener {
    final CybezoLoginFragment fragment;

    CybezoLoginFragment$2(CybezoLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CybezoRedirector.startWebRegister((Context) fragment.getActivity());
        // Runs after the register page is started, so the login screen does not stay under it.
        fragment.getActivity().supportFinishAfterTransition();
    }
}

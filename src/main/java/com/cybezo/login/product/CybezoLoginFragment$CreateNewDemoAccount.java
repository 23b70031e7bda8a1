package com.cybezo.login.product;

import android.os.Bundle;

import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;

/**
 * Asks the server for an unused demo account on a background task. A failure is reported through
 * the fragment's handler and gives a null result.
 */
class CybezoLoginFragment$CreateNewDemoAccount extends BaseProcessable {
    final CybezoLoginFragment fragment;

    CybezoLoginFragment$CreateNewDemoAccount(CybezoLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Object process(Bundle bundle) {
        return NetworkManager.initInstance(this.fragment.getActivity()).getDemoAccount(this.fragment);
    }

    @Override
    protected void deliverResult(Object result) {
        // The result is dropped when the activity is gone or finishing.
        if (this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing()) {
            // The result is handled on the UI thread, including the null that follows a failure.
            this.fragment.getActivity().runOnUiThread(new CybezoLoginFragment$CreateNewDemoAccount$1(this, result));
        }
    }
}

package com.cybezo.contacts.detail;

import android.os.Bundle;

import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;

/**
 * Logs out on the server. Local teardown runs only when the server returns true, so after a
 * failure the user stays signed in.
 */
class LoginOutTask extends BaseProcessable {
    final UserInfoFragment fragment;

    LoginOutTask(UserInfoFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    protected Object process(Bundle args) {
        return NetworkManager.initInstance(fragment.getActivity()).logout(fragment.getActivity(), fragment);
    }

    @Override
    protected void deliverResult(Object result) {
        // The result is cast straight to Boolean, so logout() must return a non-null Boolean.
        if ((Boolean) result) {
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && !fragment.isDetached()) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.logoutAndExit();
                    }
                });
            }
        }
    }
}

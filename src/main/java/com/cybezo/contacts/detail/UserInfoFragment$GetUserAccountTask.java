package com.cybezo.contacts.detail;

import android.os.Bundle;

import com.cybezo.model.Contact;
import com.cybezo.model.UserInfo;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.utils.SettingProvider;

/**
 * Loads the current account from the server and, if a Contact comes back, replaces userInfo,
 * rebinds the views and stores it.
 */
class GetUserAccountTask extends BaseProcessable {
    final UserInfoFragment fragment;

    GetUserAccountTask(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Object process(Bundle args) {
        Object result = NetworkManager.initInstance(fragment.getActivity()).getAccountInfo(fragment);
        // A null result becomes false, so deliverResult gets a non-null value that is not a
        // Contact and does nothing.
        if (result == null) {
            result = false;
        }
        return result;
    }

    @Override
    protected void deliverResult(final Object result) {
        if (result != null && result instanceof Contact) {
            // UI work is skipped once the activity is gone or finishing, since the request may
            // outlive the screen.
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.userInfo = (UserInfo) result;
                        fragment.userInfoHolder.bindUser(fragment.userInfo);
                        SettingProvider.saveContact(fragment.getActivity(), fragment.userInfo);
                    }
                });
            }
        }
    }
}

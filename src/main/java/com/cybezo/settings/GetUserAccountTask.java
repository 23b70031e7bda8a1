/*
 * Fetches the account info in the background. When a Contact comes back, it stores it on the
 * fragment, saves it through SettingProvider, and posts UpdateUserRunnable to refresh the space
 * display on the UI thread.
 */
package com.cybezo.settings;

import android.app.Activity;
import android.os.Bundle;

import com.cybezo.model.Contact;
import com.cybezo.model.UserInfo;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.utils.SettingProvider;

class GetUserAccountTask extends BaseProcessable {
    final SettingFragment fragment;

    GetUserAccountTask(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Object process(Bundle args) {
        Object o = NetworkManager.initInstance(fragment.getActivity()).getAccountInfo(fragment);
        // A null response becomes Boolean false, which deliverResult then drops because it is not
        // a Contact.
        return o == null ? false : o;
    }

    @Override
    protected void deliverResult(Object result) {
        if (result == null || !(result instanceof Contact)) return;
        fragment.userInfo = (UserInfo) result;
        Activity activity = fragment.getActivity();
        if (activity != null) {
            SettingProvider.saveContact(activity, fragment.userInfo);
        }
        // The contact is saved for any attached activity, but the UI refresh is skipped once the
        // activity is finishing.
        if (activity != null && !activity.isFinishing()) {
            fragment.getActivity().runOnUiThread(new UpdateUserRunnable(this));
        }
    }
}

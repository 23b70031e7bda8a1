package com.cybezo.login.product;

import android.os.Bundle;

import com.cybezo.model.Contact;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.utils.SettingProvider;

/**
 * Signs in the demo user by login name with a null password on a background task.
 */
class CybezoLoginFragment$DemoUserLoginSyncTask extends BaseProcessable {
    final CybezoLoginFragment fragment;
    private String username;

    public CybezoLoginFragment$DemoUserLoginSyncTask(CybezoLoginFragment fragment, String username) {
        this.fragment = fragment;
        this.username = username;
    }

    @Override
    protected Object process(Bundle bundle) {
        // Stays false on a failed login, a missing contact, or any exception.
        Boolean result = false;

        try {
            if (NetworkManager.initInstance(this.fragment.getActivity()).login(this.username, null, this.fragment)) {
                Contact contact = SettingProvider.getContact(this.fragment.getActivity());
                if (contact != null) {
                    // Clears the guide-demo-user flag when the signed-in contact's login differs
                    // from the stored "login" value.
                    if (!contact.getLogin().equals(SettingProvider.getString2(this.fragment.getActivity(), "login"))) {
                        SettingProvider.setGuidDemoUser(this.fragment.getActivity(), false);
                    }

                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void deliverResult(Object result) {
        // The result is dropped when the activity is gone or finishing.
        if (this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing()) {
            this.fragment.getActivity().runOnUiThread(new CybezoLoginFragment$DemoUserLoginSyncTask$1
                    (this, result));
        }

    }
}

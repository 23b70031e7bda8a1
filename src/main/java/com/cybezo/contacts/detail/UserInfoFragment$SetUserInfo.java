package com.cybezo.contacts.detail;

import android.os.Bundle;
import android.view.View;

import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.zsyp.R;

/**
 * Renames the user. The name is put into userInfo before the request returns, so the model shows
 * it even if the update fails.
 */
class SetUserInfo extends BaseProcessable {
    String name;
    private String nameCache;
    final UserInfoFragment fragment;

    SetUserInfo(UserInfoFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    protected Object process(Bundle args) {
        Object result = false;
        // A bundle without "name" sends no request and gives false, which only hides the spinner.
        if (args.containsKey("name")) {
            String name = args.getString("name");
            this.name = name;
            nameCache = null;
            fragment.userInfo.setName(name);
            result = NetworkManager.initInstance(fragment.getActivity()).updateUserName(name, fragment);
        }
        return result;
    }

    @Override
    protected void deliverResult(final Object o) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && !fragment.isDetached()) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The success toast and name change happen only on a true Boolean; the spinner
                    // is hidden in every case.
                    if (o != null && (o instanceof Boolean)) {
                        if ((Boolean) o) {
                            MessageBoxFactory.showInfoToast(fragment.getActivity(), fragment.baseActivity.getString(R.string.update_success));
                            if (name != null) {
                                if (name != null) {
                                    fragment.userInfoHolder.setNameText(name);
                                }
                            } else {
                                fragment.userInfoHolder.bindUser(fragment.userInfo);
                            }
                        }
                    }
                    fragment.loadingView.setVisibility(View.GONE);
                }
            });
        }
    }
}

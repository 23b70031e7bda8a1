/*
 * Opens the user detail screen for the account row. When no account is cached, it first loads the
 * account from the network behind a loading dialog.
 */
package com.cybezo.settings;

import android.os.Bundle;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

class MoreUserInfoClickListener implements View.OnClickListener {
    final SettingHolder holder;

    MoreUserInfoClickListener(SettingHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The cached contact is read again on every click and stored on the fragment, so an
        // account saved earlier by GetUserAccountTask is picked up here.
        holder.fragment.userInfo = SettingProvider.getContact(holder.fragment.getActivity());
        if (holder.fragment.userInfo == null) {
            // A fetch starts only when the network is up and no progress dialog is already
            // showing, so repeated taps do not stack fetches. Otherwise the detail screen opens
            // with whatever SettingProvider returns now.
            if (SystemHelper.isNetworkAvailable(holder.fragment.getActivity()) && !MessageBoxFactory.isProgressShowing()) {
                MessageBoxFactory.showLoading(holder.fragment.getActivity(), holder.fragment.getString(R.string.getting_user_info));
                TaskBuilder.getInstance().startTask(new UserInfoFetchTask(this), new Bundle());
            } else {
                CybezoRedirector.startUserDetail(holder.fragment, SettingProvider.getContact(holder.fragment.getActivity()), true);
            }
        } else {
            CybezoRedirector.startUserDetail(holder.fragment, holder.fragment.userInfo, true);
        }
    }
}

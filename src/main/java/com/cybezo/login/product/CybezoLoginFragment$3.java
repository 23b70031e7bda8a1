package com.cybezo.login.product;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

class CybezoLoginFragment$3 implements View.OnClickListener {
    final CybezoLoginFragment fragment;

    CybezoLoginFragment$3(CybezoLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while a progress dialog is showing, so repeated taps cannot queue
        // duplicate demo accounts.
        if (!MessageBoxFactory.isProgressShowing()) {
            FragmentActivity activity = this.fragment.getActivity();
            // Without a network connection no task starts. Instead exception_know_host is reported
            // through the fragment's own handler.
            if (SystemHelper.isNetworkAvailable(activity)) {
                MessageBoxFactory.showLoading(activity, this.fragment.getString(R.string.creating_demo_account));
                TaskBuilder.getInstance().startTask(new CybezoLoginFragment$CreateNewDemoAccount(this.fragment));
            } else {
                this.fragment.handleException(new NetworkException(NetworkException.NetExcep.exception_know_host));
            }
        }

    }
}

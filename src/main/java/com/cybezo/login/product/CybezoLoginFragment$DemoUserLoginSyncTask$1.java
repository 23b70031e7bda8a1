package com.cybezo.login.product;

import android.content.Context;

import com.cybezo.CybezoRedirector;
import com.cybezo.dialog.MessageBoxFactory;

class CybezoLoginFragment$DemoUserLoginSyncTask$1 implements Runnable {
    final CybezoLoginFragment$DemoUserLoginSyncTask task;
    final Object result;

    CybezoLoginFragment$DemoUserLoginSyncTask$1(CybezoLoginFragment$DemoUserLoginSyncTask task, Object result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        // Only a Boolean result is acted on. The progress dialog is dismissed either way, but
        // after a failed login the screen stays open.
        if (this.result != null && !this.task.fragment.getActivity().isFinishing() && this.result
                instanceof Boolean) {
            boolean login = (Boolean) this.result;
            MessageBoxFactory.dismissProgressDialog();
            if (login) {
                // On success the original launching intent is forwarded and this screen closes.
                CybezoRedirector.handleIncomingIntent((Context) this.task.fragment.getActivity(), this.task.fragment
                        .getActivity().getIntent());
                this.task.fragment.getActivity().supportFinishAfterTransition();
            }
        }

    }
}

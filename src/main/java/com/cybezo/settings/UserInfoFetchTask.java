/*
 * Account fetch started by MoreUserInfoClickListener while its loading dialog is up. After the
 * normal result handling it closes the dialog, and it opens the user detail screen only if the
 * fetch left an account on the fragment.
 */
package com.cybezo.settings;

import com.cybezo.CybezoRedirector;
import com.cybezo.dialog.MessageBoxFactory;

class UserInfoFetchTask extends GetUserAccountTask {
    final MoreUserInfoClickListener parentListener;

    UserInfoFetchTask(MoreUserInfoClickListener parentListener) {
        super(parentListener.holder.fragment);
        this.parentListener = parentListener;
    }

    @Override
    protected void deliverResult(Object result) {
        super.deliverResult(result);
        MessageBoxFactory.dismissProgressDialog();
        if (parentListener.holder.fragment.userInfo != null) {
            CybezoRedirector.startUserDetail(parentListener.holder.fragment, parentListener.holder.fragment.userInfo, true);
        }
    }
}

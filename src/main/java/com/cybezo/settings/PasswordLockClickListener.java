/*
 * Opens the lock setting screen from the settings fragment's activity when the password lock row
 * is clicked; the status label is refreshed in onResume.
 */
package com.cybezo.settings;

import android.view.View;

import com.cybezo.CybezoRedirector;

class PasswordLockClickListener implements View.OnClickListener {
    final SettingHolder holder;

    PasswordLockClickListener(SettingHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        CybezoRedirector.startLockSetting(holder.fragment.getActivity());
    }
}

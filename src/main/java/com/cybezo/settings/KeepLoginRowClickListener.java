/*
 * Lets a click anywhere on the keep-login row flip the switch and then write the new state, so a
 * checked switch becomes unchecked and is saved as false.
 */
package com.cybezo.settings;

import android.view.View;

import com.cybezo.utils.SettingProvider;

class KeepLoginRowClickListener implements View.OnClickListener {
    final SettingHolder holder;

    KeepLoginRowClickListener(SettingHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        boolean checked = !holder.keepLoginSwitch.isChecked();
        holder.keepLoginSwitch.setChecked(checked);
        SettingProvider.setKeepLoginState(holder.context, checked);
    }
}

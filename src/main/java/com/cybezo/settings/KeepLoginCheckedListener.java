/*
 * Persists the keep-login preference through SettingProvider with the new checked state each time
 * the switch reports a change; SettingHolder attaches it only after the stored state is set.
 */
package com.cybezo.settings;

import android.widget.CompoundButton;

import com.cybezo.utils.SettingProvider;

class KeepLoginCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final SettingHolder holder;

    KeepLoginCheckedListener(SettingHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingProvider.setKeepLoginState(holder.context, isChecked);
    }
}

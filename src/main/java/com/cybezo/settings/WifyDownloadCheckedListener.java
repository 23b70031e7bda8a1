/*
 * Persists the wify download preference with the new checked state each time the switch reports a
 * change; SettingHolder attaches it only after restoring the stored state.
 */
package com.cybezo.settings;

import android.widget.CompoundButton;

import com.cybezo.utils.SettingProvider;

class WifyDownloadCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final SettingHolder holder;

    WifyDownloadCheckedListener(SettingHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingProvider.setWifyDownload(holder.context, isChecked);
    }
}

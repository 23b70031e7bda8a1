/*
 * Lets a click anywhere on the wify download row flip the switch and then write the new state, so
 * a checked switch becomes unchecked and is saved as false.
 */
package com.cybezo.settings;

import android.view.View;

import com.cybezo.utils.SettingProvider;

class WifyDownloadRowClickListener implements View.OnClickListener {
    final SettingHolder holder;

    WifyDownloadRowClickListener(SettingHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        boolean checked = !holder.wifyDownloadSwitch.isChecked();
        holder.wifyDownloadSwitch.setChecked(checked);
        SettingProvider.setWifyDownload(holder.context, checked);
    }
}

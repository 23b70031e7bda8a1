package com.cybezo.baseutils.update;

import android.view.View;

import com.cybezo.utils.SettingProvider;

/**
 * 忽略当前版本: ticks or clears the box and stores the choice, so an ignored version is not offered
 * again by the automatic check.
 */
class IgnoreVersionClickListener implements View.OnClickListener {
    private final NewVersionDialog dialog;

    IgnoreVersionClickListener(NewVersionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        boolean ignored = !dialog.ignoreVersionCheckBox.isChecked();
        dialog.ignoreVersionCheckBox.setChecked(ignored);
        if (ignored) {
            SettingProvider.addIgnoredVersion(dialog, dialog.updateResponse.new_version);
        } else {
            SettingProvider.removeIgnoredVersion(dialog, dialog.updateResponse.new_version);
        }
    }
}

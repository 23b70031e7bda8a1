/*
 * Handles the toolbar save action by applying the locale of the checked box, testing English
 * first, then Traditional Chinese, then Simplified Chinese.
 */
package com.cybezo.settings;

import android.view.View;

import java.util.Locale;

class SaveClickListener implements View.OnClickListener {
    final SettingLanguageActivity activity;

    SaveClickListener(SettingLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // If no box is checked, nothing is applied and the screen stays open.
        if (activity.checkboxEn.isChecked()) {
            activity.applyLocale(Locale.ENGLISH);
        } else if (activity.checkboxZhTw.isChecked()) {
            activity.applyLocale(Locale.TRADITIONAL_CHINESE);
        } else if (activity.checkboxZhCn.isChecked()) {
            activity.applyLocale(Locale.SIMPLIFIED_CHINESE);
        }
    }
}

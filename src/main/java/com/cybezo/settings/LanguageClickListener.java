/*
 * Opens the language setting screen from the settings fragment's activity when the language row is
 * clicked.
 */
package com.cybezo.settings;

import android.view.View;

import com.cybezo.CybezoRedirector;

class LanguageClickListener implements View.OnClickListener {
    final SettingHolder holder;

    LanguageClickListener(SettingHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        //显示语言切换页面
        CybezoRedirector.startLanguageSetting(holder.fragment.getActivity());
    }
}

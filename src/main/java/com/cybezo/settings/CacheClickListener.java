/*
 * Opens the clear-cache screen from the settings fragment's activity when its row is clicked.
 */
package com.cybezo.settings;

import android.view.View;

import com.cybezo.CybezoRedirector;

class CacheClickListener implements View.OnClickListener {
    final SettingHolder holder;

    CacheClickListener(SettingHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        CybezoRedirector.startClearCache(holder.fragment.getActivity());
    }
}

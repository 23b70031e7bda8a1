/*
 * Calls CybezoRedirector.startSettingViewer with the settings fragment when the slide viewer row
 * is clicked.
 */
package com.cybezo.settings;

import android.view.View;

import com.cybezo.CybezoRedirector;

class ViewerPptClickListener implements View.OnClickListener {
    final SettingHolder holder;

    ViewerPptClickListener(SettingHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        CybezoRedirector.startSettingViewer(holder.fragment);
    }
}

/*
 * Calls CybezoRedirector.startSettingViewerModelOne with the settings fragment when the document
 * viewer row is clicked.
 */
package com.cybezo.settings;

import android.view.View;

import com.cybezo.CybezoRedirector;

class ViewerDocClickListener implements View.OnClickListener {
    final SettingHolder holder;

    ViewerDocClickListener(SettingHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        CybezoRedirector.startSettingViewerModelOne(holder.fragment);
    }
}

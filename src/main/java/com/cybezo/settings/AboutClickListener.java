/*
 * Opens the about screen when its row is clicked, using the activity of the fragment held by the
 * shared SettingHolder.
 */
package com.cybezo.settings;

import android.view.View;

import com.cybezo.CybezoRedirector;

class AboutClickListener implements View.OnClickListener {
    final SettingHolder holder;

    AboutClickListener(SettingHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        CybezoRedirector.startAbout(holder.fragment.getActivity());
    }
}

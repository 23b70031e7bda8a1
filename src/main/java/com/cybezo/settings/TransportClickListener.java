package com.cybezo.settings;

import android.view.View;

import com.cybezo.CybezoRedirector;

/**
 * Opens the transport list; the true flag goes to CybezoRedirector.
 */
class TransportClickListener implements View.OnClickListener {
    final SettingHolder holder;

    TransportClickListener(SettingHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        CybezoRedirector.startTransportList(holder.fragment, true);
    }
}

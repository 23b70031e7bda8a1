package com.cybezo.settings.about;

import android.view.View;

import com.cybezo.baseutils.update.UpdateManager;

/**
 * Manual update check from the "check update" row.
 */
class CybezoAboutFragment$2
    implements android.view.View.OnClickListener {
    final CybezoAboutFragment fragment;

    CybezoAboutFragment$2(CybezoAboutFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        // Cleared first so the result is reported as a manual check even if it comes back at once.
        fragment.checkingUpdate = false;
        UpdateManager.getInstance(fragment.getActivity()).checkUpdateWithListener(fragment.updateListener);
    }
}

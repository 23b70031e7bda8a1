package com.cybezo.settings.about;

import android.support.v4.app.FragmentActivity;

import com.cybezo.CybezoRedirector;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.model.UpdateResponse;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

/**
 * Shows an update result on the UI thread; state 1 means no newer version.
 */
class CybezoAboutFragment$1$1 implements Runnable {
    final CybezoAboutFragment$1 outer;
    final int state;
    final UpdateResponse response;

    CybezoAboutFragment$1$1(CybezoAboutFragment$1 listener, int i, UpdateResponse updateresponse) {
        outer = listener;
        state = i;
        response = updateresponse;
    }

    public void run() {
        // Manual check: report the result by toast, or offer any new version even if it was
        // ignored earlier.
        if (!outer.fragment.checkingUpdate) {
            if (state == 1)
                MessageBoxFactory.showInfoToast(outer.fragment.getActivity(), outer.fragment.getString(R.string.update_has_been_latest_version));
            else
            {
                outer.fragment.currentVersionView.setText(R.string.update_has_found);
                CybezoRedirector.showNewVersionDialog(outer.fragment.getActivity(), response);
            }
        } else
        if (state == 1)
        {
            outer.fragment.currentVersionView.setText(R.string.update_has_been_latest_version);
        } else
        {
            outer.fragment.currentVersionView.setText(R.string.update_has_found);
            FragmentActivity fragmentactivity = outer.fragment.getActivity();
            if (!SettingProvider.isVersionIgnored(fragmentactivity, response.new_version))
                CybezoRedirector.showNewVersionDialog(fragmentactivity, response);
        }
        // Later results count as manual, so only the first automatic result stays quiet.
        outer.fragment.checkingUpdate = false;
    }
}

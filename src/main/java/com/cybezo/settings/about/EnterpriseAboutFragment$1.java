package com.cybezo.settings.about;

import com.cybezo.CybezoRedirector;
import com.cybezo.baseutils.update.CybezoUpdateListener;
import com.cybezo.model.UpdateResponse;

/**
 * Update callback for EnterpriseAboutFragment; no message when there is no update.
 */
class EnterpriseAboutFragment$1
    implements CybezoUpdateListener {
    final EnterpriseAboutFragment fragment;
    EnterpriseAboutFragment$1(EnterpriseAboutFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onUpdateResult(int state, final UpdateResponse response){
        // State 1 means already latest; other states open the new version dialog while the
        // activity is alive.
        if(state != 1 && fragment.baseActivity != null && !fragment.baseActivity.isFinishing())
            CybezoRedirector.showNewVersionDialog(fragment.baseActivity, response);
    }
}

package com.cybezo.settings.about;

import com.cybezo.baseutils.update.UpdateManager;

/**
 * Delayed update check that is skipped if the activity is gone or finishing.
 */
class EnterpriseAboutFragment$3 implements Runnable{
    final EnterpriseAboutFragment fragment;

    EnterpriseAboutFragment$3(EnterpriseAboutFragment fragment){
        this.fragment = fragment;
    }

    public void run(){
        if(fragment.baseActivity != null && !fragment.baseActivity.isFinishing())
            UpdateManager.getInstance(fragment.baseActivity).checkUpdateWithListener(fragment.updateListener);
    }
}

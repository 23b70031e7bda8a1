package com.cybezo.baseutils.update;

import com.cybezo.CybezoRedirector;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.framework.BaseActivity;

/**
 * Opens the two-step verification screen, unless one is already showing; notForced selects the
 * prompt that may be dismissed.
 */
class ForceUpdateCheckRunnable implements Runnable {
    final BaseActivity activity;
    final boolean notForced;

    ForceUpdateCheckRunnable(UpdateManager manager, BaseActivity activity, boolean notForced) {
        this.activity = activity;
        this.notForced = notForced;
    }

    @Override
    public void run() {
        if (CybezoConfiguration.canShowTwoStepVerify && !activity.isFinishing()) {
            CybezoRedirector.startTwoStepVerify(activity, notForced);
        }
    }
}

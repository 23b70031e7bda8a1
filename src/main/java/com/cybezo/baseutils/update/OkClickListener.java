/*
 * Click handler for the dialog's update button.
 */
package com.cybezo.baseutils.update;

import android.view.View;

import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.utils.AppStateManager;
import com.cybezo.zsyp.R;

/**
 * 立即更新
 */
class OkClickListener implements View.OnClickListener {
    private final NewVersionDialog dialog;

    OkClickListener(NewVersionDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The toast and service start happen only when no UpdateService process is running, so
        // repeat taps don't start a second download. startUpdateService checks the same condition
        // again.
        if (!AppStateManager.isProcessRunning(dialog, UpdateService.TAG)) {
            MessageBoxFactory.showInfoToast(dialog, dialog.getString(R.string.update_tips_download_started));
            UpdateManager.startUpdateService(dialog, dialog.updateResponse);
        }
        // A forced-update dialog stays open after the tap, so the user cannot get past it.
        if (dialog.canBeCanceled) {
            dialog.supportFinishAfterTransition();
        }
    }
}

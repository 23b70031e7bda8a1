/*
 * Runs a background check of whether two-step verification is now on, for TwoStepVerifyActivity.
 * process asks the server through NetworkManager and returns a Boolean. deliverResult casts that
 * value back and hands the outcome to CheckTwoStepResultRunnable on the UI thread.
 */
package com.cybezo.baseutils.update;

import android.os.Bundle;

import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;

class CheckTwoStepProcessable extends BaseProcessable {
    final TwoStepVerifyActivity activity;

    CheckTwoStepProcessable(TwoStepVerifyActivity twoStepVerifyActivity) {
        super();
        activity = twoStepVerifyActivity;
    }

    @Override
    protected Object process(Bundle bundle) {
        return checkTwoStepVerification(bundle);
    }

    protected void onVerifyResult(Boolean success) {
        // Cleared before the UI work, so a later onResume no longer re-shows the loading dialog.
        activity.confirming = false;
        activity.runOnUiThread(new CheckTwoStepResultRunnable(this, success));
    }

    @Override
    protected void deliverResult(Object result) {
        onVerifyResult((Boolean) result);
    }

    protected Boolean checkTwoStepVerification(Bundle bundle) {
        DataTypes.CheckTwoStepResponse res = NetworkManager.initInstance(activity).checkTwoStep(new CheckTwoStepExceptionHandler(this));
        // A null response counts as false, so the user is asked again.
        return res != null && res.two_step_verification;
    }
}

/*
 * On the UI thread, closes the progress dialog. It then finishes TwoStepVerifyActivity when
 * verification is confirmed, or shows the verify dialog again.
 */
package com.cybezo.baseutils.update;

import com.cybezo.dialog.MessageBoxFactory;

class CheckTwoStepResultRunnable implements Runnable {
    final CheckTwoStepProcessable processable;
    final Boolean success;

    CheckTwoStepResultRunnable(CheckTwoStepProcessable checkTwoStepProcessable, Boolean bool) {
        processable = checkTwoStepProcessable;
        success = bool;
    }

    @Override
    public void run() {
        MessageBoxFactory.dismissProgressDialog();

        if (success) {
            processable.activity.finishWithAnimation();
        } else {
            try {
                processable.activity.showVerifyDialog();
            } catch (Exception e) {
                // If showing fails here, the flag makes the activity's next onResume show the
                // dialog instead.
                processable.activity.needsShowDialog = true;
            }
        }
    }
}

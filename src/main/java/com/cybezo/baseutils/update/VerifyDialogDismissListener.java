/*
 * Dismiss listener of the verify dialog. It drops the activity's reference to the box and, in soft
 * mode only, closes the screen.
 */
package com.cybezo.baseutils.update;

import android.content.DialogInterface;

class VerifyDialogDismissListener implements DialogInterface.OnDismissListener {

    final TwoStepVerifyActivity activity;

    VerifyDialogDismissListener(TwoStepVerifyActivity twoStepVerifyActivity) {
        super();
        activity = twoStepVerifyActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.messageBox = null;
        if (activity.isIn24Use)
            activity.finishWithAnimation();
    }
}

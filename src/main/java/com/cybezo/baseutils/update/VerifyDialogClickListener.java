/*
 * Handles the verify dialog's button. In soft mode it only dismisses the box, which closes the
 * screen through the dismiss listener; in forced mode it starts the server confirmation.
 */
package com.cybezo.baseutils.update;

import android.view.View;

class VerifyDialogClickListener implements View.OnClickListener {
    final TwoStepVerifyActivity activity;

    VerifyDialogClickListener(TwoStepVerifyActivity twoStepVerifyActivity) {
        super();
        activity = twoStepVerifyActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isIn24Use)
            activity.messageBox.dismiss();
        else
            activity.confirmStatus();
    }
}

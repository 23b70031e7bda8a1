/*
 * Screen that makes the user turn on two-step verification. The isIn24Use extra picks a soft mode,
 * where the dialog can be dismissed and dismissal closes the screen, or a forced mode. In forced
 * mode, confirming starts a server check through CheckTwoStepProcessable, and the screen closes
 * only when that check succeeds. needsShowDialog and confirming carry state across onResume, so
 * the dialog or loading box returns after a pause.
 */
package com.cybezo.baseutils.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.NoTitleBarBaseActivity;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.zsyp.R;

public class TwoStepVerifyActivity extends NoTitleBarBaseActivity {
    boolean isIn24Use = false;
    /**
     * Starts true so the first onResume shows the dialog; onResume resets it to false.
     */
    boolean needsShowDialog = true;
    /**
     * True from confirmStatus until the verification result arrives.
     */
    boolean confirming = false;
    BaseMessageBox messageBox;
    BaseProcessable verifyProcessable = new CheckTwoStepProcessable(this);

    final void showVerifyDialog() {
        // Keeps a single verify dialog at a time.
        dismissDialog();

        String content = isIn24Use ? getString(R.string.need_open_two_step_verify_tips) : getString(R.string.force_open_two_step_verify_tips);
        String done = isIn24Use ? getString(R.string.know) : getString(R.string.has_been_open);

        messageBox = MessageBoxFactory.createAlertBoxWithListener(getString(R.string.tips), done, MessageBoxFactory.ALERT_TYPE.INFO, content, new VerifyDialogClickListener(this));
        messageBox.setDismissListener(new VerifyDialogDismissListener(this));
        // Only the soft mode lets the user cancel the box.
        messageBox.setCancelable(isIn24Use);
        messageBox.show(getSupportFragmentManager(), "two_step_verification_dialog");
    }

    private void dismissDialog() {
        if (messageBox != null) {
            try {
                // The dismiss listener is removed first, so a dismiss from code does not clear
                // messageBox or finish the activity in soft mode.
                messageBox.setDismissListener((DialogInterface.OnDismissListener) null);
                messageBox.dismiss();
            } catch (Exception e) {
            } finally {
                messageBox = null;
            }
        }
    }

    final void confirmStatus() {
        dismissDialog();
        confirming = true;
        MessageBoxFactory.showLoadingDialog(this, getString(R.string.confirming_two_step_verify_status), false);
        // ConfirmStatusRunnable is posted 300 ms after the loading dialog appears.
        runOnUiThreadDelayed(new ConfirmStatusRunnable(this), 300L);
    }

    final void finishWithAnimation() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        //禁止返回
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static flag stays false while this activity lives and is reset in onDestroy.
        CybezoConfiguration.canShowTwoStepVerify = false;
        isIn24Use = getIntent().getBooleanExtra("isIn24Use", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CybezoConfiguration.canShowTwoStepVerify = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean newIn24Use = intent.getBooleanExtra("isIn24Use", false);

        // A new intent with the same mode leaves the current dialog alone; a changed mode makes
        // the next onResume rebuild it.
        if (isIn24Use != newIn24Use) {
            setIntent(intent);
            isIn24Use = newIn24Use;
            needsShowDialog = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (needsShowDialog) {
            showVerifyDialog();
        } else if (confirming) {
            MessageBoxFactory.showLoadingDialog(this, getString(R.string.confirming_two_step_verify_status), false);
        }
        needsShowDialog = false;
    }
}

/*
 * Builds a plain list dialog of five localized share options and reports the tapped label through
 * a settable listener, which must be set before a tap for anything to be reported.
 */
package com.cybezo.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cybezo.zsyp.R;

/**
 * The ways to send an invitation link; the chosen label goes to the listener as it is shown.
 */
public class InviteLinkChooserDialog extends DialogFragment {
    private OnChooseItemClickListener listener;

    public interface OnChooseItemClickListener {
        void onShareChosen(String choice);
    }

    public void setOnChooseItemClickListener(OnChooseItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The array is final so the click callback can index it, and the order here fixes which
        // label each position means.
        final String[] items = {getString(R.string.qq_msg), getString(R.string.QQ), getString(R.string.sms),
                getString(R.string.mailbox), getString(R.string.copy_url)};
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.invite_member)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, a tap just closes the dialog.
                        if (listener != null) {
                            listener.onShareChosen(items[which]);
                        }
                    }
                }).create();
    }
}

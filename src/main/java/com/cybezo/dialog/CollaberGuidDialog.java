/*
 * Builds a plain alert from string resources: each flag read by shouldGuid adds one paragraph, and
 * the single button only closes the dialog. onDismiss forwards to the listener set by
 * setDismissListener. markGuidsShown writes the same flags to UserGuide, so it and onCreateDialog
 * must read the same arguments.
 */
package com.cybezo.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.cybezo.common.UserGuide;
import com.cybezo.zsyp.R;

/**
 * First-run guide to the collaboration folders in view: one paragraph for each kind the arguments
 * ask for (shouldGuidInsideCollaber, shouldGuidOutsideCollaber, shouldGuidDepartmentCollaber).
 * markGuidsShown remembers exactly those kinds, so each guide is shown once.
 */
public class CollaberGuidDialog extends DialogFragment {
    private DialogInterface.OnDismissListener dismissListener;

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    private boolean shouldGuid(String key) {
        // Missing arguments and a missing key both count as false.
        return getArguments() != null && getArguments().getBoolean(key);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StringBuilder message = new StringBuilder();
        if (shouldGuid("shouldGuidInsideCollaber"))
            message.append(getString(R.string.guide_inside_collab_folder));
        // The blank-line separator is added only after earlier text: inside plus department gives
        // "inside\n\ndepartment", with no leading blank line.
        if (shouldGuid("shouldGuidOutsideCollaber"))
            message.append(message.length() > 0 ? "\n\n" : "").append(getString(R.string.guide_outside_collab_folder));
        if (shouldGuid("shouldGuidDepartmentCollaber"))
            message.append(message.length() > 0 ? "\n\n" : "").append(getString(R.string.guide_department_collab_folder));
        // With no flag set the message is empty, and only the title and button show.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tips)
                .setMessage(message.toString())
                .setPositiveButton(R.string.know, null)
                .create();
    }

    /**
     * Called on dismissal; needs the context, so it must run before the dialog is detached.
     */
    public void markGuidsShown() {
        // Without an attached activity nothing is recorded, so the guides would show again next
        // time.
        if (getActivity() == null)
            return;
        if (shouldGuid("shouldGuidInsideCollaber"))
            UserGuide.setInsideCollaberFolderGuideShown(getActivity(), true);
        if (shouldGuid("shouldGuidOutsideCollaber"))
            UserGuide.setOutsideCollaberFolderGuideShown(getActivity(), true);
        if (shouldGuid("shouldGuidDepartmentCollaber"))
            UserGuide.setDepartmentCollaberFolderGuideShown(getActivity(), true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
    }
}

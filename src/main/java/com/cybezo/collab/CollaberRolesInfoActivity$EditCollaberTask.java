package com.cybezo.collab;

import android.content.Context;
import android.os.Bundle;

import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.zsyp.R;

/**
 * Saves the selected role for the collaborator and closes the screen when the server accepts it.
 */
class CollaberRolesInfoActivity$EditCollaberTask extends BaseProcessable {
    CollaberRolesInfoActivity$EditCollaberTask(CollaberRolesInfoActivity avtivity) {
        super();
        this.activity = avtivity;
    }


    @Override
    protected Object process(Bundle bundle) {
        // Writes the role into collaberInfo before the request; on failure the previous role is
        // put back so a later back press still sees the change.
        String previousRole = activity.collaberInfo.final_role;
        activity.collaberInfo.final_role = activity.role.name();
        Object result = null;
        try {
            result = NetworkManager.initInstance((Context) activity).updateCollabRole(activity.collaberInfo, activity);
            return result;
        } finally {
            if (!Boolean.TRUE.equals(result))
                activity.collaberInfo.final_role = previousRole;
        }
    }

    @Override
    protected void deliverResult(final Object result) {
        // When the activity is finishing, nothing is shown and no result is returned.
        if (!activity.isFinishing())
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Success returns the role once the success message is dismissed; failure only
                    // hides the loading dialog so the user can retry.
                    if ((Boolean) result) {
                        MessageBoxFactory.showSuccessState(activity.getString(R.string.update_collaber_level_success), new MessageBoxFactory.OnLoadingDialogDismissedListener() {
                            @Override
                            public void onDismissed() {

                                activity.returnResult();
                            }
                        });
                    } else {
                        MessageBoxFactory.dismissProgressDialog();
                    }

                }
            });
    }

    final CollaberRolesInfoActivity activity;
}

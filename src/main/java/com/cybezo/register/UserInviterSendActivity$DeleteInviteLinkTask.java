package com.cybezo.register;

import android.os.Bundle;

import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;

/**
 * Deletes the enterprise's invitation link; on success $2 leaves the screen.
 */
class UserInviterSendActivity$DeleteInviteLinkTask extends BaseProcessable {
    final UserInviterSendActivity activity;

    UserInviterSendActivity$DeleteInviteLinkTask(UserInviterSendActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object process(Bundle params) {
        return NetworkManager.initInstance(activity).disinviteUser(new UserInviterSendActivity$DeleteInviteLinkTask$1(this));
    }

    @Override
    protected void deliverResult(Object result) {
        // The result is unboxed, so it must be a non-null Boolean. False leaves the screen open.
        if ((Boolean) result) {
            new UserInviterSendActivity$DeleteInviteLinkTask$2(this).run();
        }
    }
}

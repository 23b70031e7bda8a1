package com.cybezo.register;

import android.os.Bundle;

import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;

/**
 * Creates a new invitation link valid for "expire_time" seconds; $1 shows it.
 */
class UserInviterSendActivity$CreateInviteLinkTask extends BaseProcessable {
    final UserInviterSendActivity activity;
    long expireTime;

    UserInviterSendActivity$CreateInviteLinkTask(UserInviterSendActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object process(Bundle params) {
        // Stored on the task, which is handed to $1 along with the result, so the requested
        // validity is still known when the link is shown.
        expireTime = params.getLong("expire_time");
        return NetworkManager.initInstance(activity).createInviteLink(expireTime, activity);
    }

    @Override
    protected void deliverResult(Object result) {
        new UserInviterSendActivity$CreateInviteLinkTask$1(this, result).run();
    }
}

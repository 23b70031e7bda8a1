package com.cybezo.register;

import com.cybezo.baseutils.TimeUtils;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.model.DataTypes;

/**
 * Main-thread completion of link creation; it always clears the progress dialog, even when the
 * response is unusable.
 */
class UserInviterSendActivity$CreateInviteLinkTask$1 implements Runnable
{
    
    final UserInviterSendActivity$CreateInviteLinkTask task;
    final Object response;
    
    UserInviterSendActivity$CreateInviteLinkTask$1(UserInviterSendActivity$CreateInviteLinkTask createinvitelinktask, Object obj)
    {
        task = createinvitelinktask;
        response = obj;
    }

    public void run()
    {
        MessageBoxFactory.dismissProgressDialog();
        // A finishing activity or a response of any other type leaves the current link and label
        // unchanged.
        if(!task.activity.isFinishing() && response != null && (response instanceof DataTypes.InviteLinkResponse))
        {
            task.activity.inviteLinkData = (DataTypes.InviteLinkResponse)response;
            // The label is derived from the seconds the request used, e.g. 86400 for the default
            // choice, and takes priority in refreshViews.
            task.activity.selectedTime = TimeUtils.getIntervalLabel(task.activity.getResources(), task.expireTime);
            task.activity.refreshViews();
        }
    }
}

package com.cybezo.register;

import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;

/**
 * Error handler for deleting the link. A JSON parse failure is taken to mean the deletion went
 * through, so the screen exits.
 */
class UserInviterSendActivity$DeleteInviteLinkTask$1 implements ExceptionHandleCallBack
{
    
    final UserInviterSendActivity$DeleteInviteLinkTask task;
    
    UserInviterSendActivity$DeleteInviteLinkTask$1(UserInviterSendActivity$DeleteInviteLinkTask deleteinvitelinktask)
    {
        task = deleteinvitelinktask;
    }

    public boolean handleException(NetworkException exception)
    {
        if(exception != null && exception.getExceptionType() == NetworkException.NetExcep.exception_parse_json)
            task.activity.exitActivity();
        else
            task.activity.handleException(exception);
        // Returning true marks every exception as handled here.
        return true;
    }
}

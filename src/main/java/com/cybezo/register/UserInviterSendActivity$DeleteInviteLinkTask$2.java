package com.cybezo.register;

/**
 * Runs after a successful delete and leaves the screen via exitActivity, which also clears the
 * stored link.
 */
class UserInviterSendActivity$DeleteInviteLinkTask$2
    implements Runnable
{

    final UserInviterSendActivity$DeleteInviteLinkTask task;

    UserInviterSendActivity$DeleteInviteLinkTask$2(UserInviterSendActivity$DeleteInviteLinkTask deletetask)
    {
        task = deletetask;
    }

    public void run()
    {
        task.activity.exitActivity();
    }
}

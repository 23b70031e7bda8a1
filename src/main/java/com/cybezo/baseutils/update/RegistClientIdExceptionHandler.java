/*
 * Network error callback for RegistClientID that stops the registration thread on three kinds of
 * failure and routes each one. Authentication failure goes to the activity, and the two two-step
 * verification cases become a force-update check through UpdateManager.
 */
package com.cybezo.baseutils.update;

import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.utils.AppDebug;

class RegistClientIdExceptionHandler implements ExceptionHandleCallBack
{

    final RegistClientID registClientId;

    RegistClientIdExceptionHandler(RegistClientID registClientID){
        super();
        registClientId = registClientID;
    }

    @Override
    public boolean handleException(NetworkException e) {
        AppDebug.debug("UpdateManager", " ====================>>>> 注册DEVICETOKEN信息失败");

        if (e.getExceptionType() == NetworkException.NetExcep.authentication_failed)
        {
            // The thread is interrupted first in every branch, so it stops before the follow-up
            // runs.
            registClientId.interrupt();

            if ((registClientId.activity != null) && (!registClientId.activity.isFinishing()))
                registClientId.activity.handleException(e);
        }else if(NetworkException.NetExcep.need_to_open_two_step_verification.equals(e.getExceptionType())) {
            registClientId.interrupt();
            // true goes to the notForced parameter; the next branch passes false for the forced
            // case.
            registClientId.manager.postForceUpdateCheck(registClientId.activity, true);
        }else if(NetworkException.NetExcep.force_to_open_two_step_verification.equals(e.getExceptionType())){
            registClientId.interrupt();
            registClientId.manager.postForceUpdateCheck(registClientId.activity, false);
        }
        // Every exception counts as handled, including types that are only logged.
        return true;
    }
}

package com.cybezo.baseutils.update;

import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.utils.AppDebug;

/**
 * A failed version check is only logged; the listeners then get status 1.
 */
class UpdateCheckCallBack implements ExceptionHandleCallBack {
    UpdateCheckCallBack(UpdateProcesser processer) {
    }

    @Override
    public boolean handleException(NetworkException exception) {
        AppDebug.debug("UpdateManager", " ====================>>>> version check failed " + exception.getExceptionType());
        return true;
    }
}

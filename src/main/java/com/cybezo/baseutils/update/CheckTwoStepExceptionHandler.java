package com.cybezo.baseutils.update;

import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;

/**
 * A failed two-step status check is shown by the verification screen.
 */
class CheckTwoStepExceptionHandler implements ExceptionHandleCallBack {
    final CheckTwoStepProcessable processable;

    CheckTwoStepExceptionHandler(CheckTwoStepProcessable processable) {
        this.processable = processable;
    }

    @Override
    public boolean handleException(NetworkException exception) {
        return processable.activity.handleException(exception);
    }
}

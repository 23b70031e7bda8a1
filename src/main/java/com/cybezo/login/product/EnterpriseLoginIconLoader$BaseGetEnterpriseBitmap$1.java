package com.cybezo.login.product;

import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;

/**
 * A failed material lookup is not shown: the logo at hand stays, and process goes on with no info.
 */
class EnterpriseLoginIconLoader$BaseGetEnterpriseBitmap$1 implements ExceptionHandleCallBack {
    EnterpriseLoginIconLoader$BaseGetEnterpriseBitmap$1(EnterpriseLoginIconLoader$BaseGetEnterpriseBitmap task) {
    }

    @Override
    public boolean handleException(NetworkException exception) {
        // Every network error is treated the same way, and nothing is read from the exception.
        return true;
    }
}

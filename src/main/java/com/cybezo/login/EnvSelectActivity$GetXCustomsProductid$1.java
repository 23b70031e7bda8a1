package com.cybezo.login;

import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.serverconfig.ServiceConfig;

class EnvSelectActivity$GetXCustomsProductid$1 implements ExceptionHandleCallBack {
    final EnvSelectActivity$GetXCustomsProductid task;

    EnvSelectActivity$GetXCustomsProductid$1(EnvSelectActivity$GetXCustomsProductid getxcustomsproductid) {
        task = getxcustomsproductid;
    }

    @Override
    public boolean handleException(NetworkException e) {
        // A failed lookup restores the product id from when the screen opened, so the trial value
        // does not stay configured.
        ServiceConfig.xCustomsProductId = task.activity.originalApiUrl;
        return false;
    }
}

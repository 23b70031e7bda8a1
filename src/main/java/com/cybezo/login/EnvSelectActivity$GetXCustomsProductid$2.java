package com.cybezo.login;

import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.model.DataTypes;
import com.serverconfig.ServiceConfig;

class EnvSelectActivity$GetXCustomsProductid$2 implements Runnable {
    final EnvSelectActivity$GetXCustomsProductid task;
    final DataTypes.BaseUrl url;

    EnvSelectActivity$GetXCustomsProductid$2(EnvSelectActivity$GetXCustomsProductid getxcustomsproductid, DataTypes.BaseUrl baseurl) {
        task = getxcustomsproductid;
        url = baseurl;
    }

    @Override
    public void run() {
        // A null or unsuccessful result restores the original product id and leaves the URL fields
        // as they were.
        if (url != null && url.success) {
            task.activity.loginUrlInput.setText(url.base_login_url);
            task.activity.apiUrlInput.setText(url.base_api_url);
        } else {
            ServiceConfig.xCustomsProductId = task.activity.originalApiUrl;
        }
        // Runs in both cases, which closes the loading shown by requestServer.
        MessageBoxFactory.dismissProgressDialog();
    }
}

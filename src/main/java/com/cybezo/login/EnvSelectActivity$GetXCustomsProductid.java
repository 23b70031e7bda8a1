package com.cybezo.login;

import android.os.Bundle;

import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;

/**
 * Looks up the login and API addresses for the product id set in ServiceConfig, on the chosen
 * server host.
 */
class EnvSelectActivity$GetXCustomsProductid extends BaseProcessable {
    final EnvSelectActivity activity;

    EnvSelectActivity$GetXCustomsProductid(EnvSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object process(Bundle bundle) {
        return NetworkManager.initInstance(activity).getBaseUrl(new EnvSelectActivity$GetXCustomsProductid$1(this));
    }

    @Override
    protected void deliverResult(Object result) {
        // A finishing activity gets no update. Otherwise the result is handled on the UI thread.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new EnvSelectActivity$GetXCustomsProductid$2(this, (DataTypes.BaseUrl) result));
        }
    }
}

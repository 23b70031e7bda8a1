package com.cybezo.contacts.business;

import com.cybezo.network.NetworkException;

public interface ContactOperatorHelper$OperatorCallBack {

    /**
     * Return false to cancel the load.
     */
    boolean onPrepare();

    /**
     * data is the root Department or null.
     */
    boolean onResult(Object data);

    void onError(NetworkException e);

}

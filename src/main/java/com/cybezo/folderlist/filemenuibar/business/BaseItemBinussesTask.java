/*
 * Base class for the background jobs in ItemOperatorHelper. Subclasses do the work in process, and
 * the result or a NetworkException is passed on to the ItemOperatorCallback when one is set.
 */
package com.cybezo.folderlist.filemenuibar.business;

import android.content.Context;
import android.os.Bundle;

import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.taskpoll.BaseProcessable;

public abstract class BaseItemBinussesTask extends BaseProcessable implements ExceptionHandleCallBack {
    protected Context appContext;
    protected ItemOperatorCallback callback;

    public BaseItemBinussesTask(Context context, ItemOperatorCallback callback) {
        // Keeps the application context rather than the given one, so a pending task does not hold
        // an activity.
        appContext = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    abstract protected Object process(Bundle data);

    public void setCallback(ItemOperatorCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void deliverResult(Object result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    public boolean handleException(NetworkException e) {
        if (callback != null) {
            callback.onError(e);
        }
        // Reports the exception as handled in every case, after passing it to the callback if
        // there is one.
        return true;
    }
}

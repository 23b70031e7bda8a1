/*
 * Maps the three IUiListener callbacks one to one onto abstract hooks, so a subclass handles each
 * share outcome without touching the SDK interface.
 */
package com.cybezo.register;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ share outcome, told apart as success, failure and cancel.
 */
public abstract class BaseUIListener implements IUiListener {
    protected abstract void handleSharedSuccess(Object response);

    protected abstract void handleSharedFailed();

    protected abstract void handleShareCanceled();

    @Override
    public void onComplete(Object response) {
        handleSharedSuccess(response);
    }

    @Override
    public void onError(UiError error) {
        // The UiError details are dropped, so subclasses learn only that sharing failed.
        handleSharedFailed();
    }

    @Override
    public void onCancel() {
        handleShareCanceled();
    }
}

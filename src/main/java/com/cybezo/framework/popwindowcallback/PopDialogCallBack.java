/*
 * Callback for a pop-up dialog: a result with request id, or cancellation.
 */
package com.cybezo.framework.popwindowcallback;

/**
 * Dialog回调
 */
public interface PopDialogCallBack {
    void onResult(int requestId, String params);
    void onCancel();
}

/*
 * Base callback that keeps a Bundle for subclasses and makes cancellation a no-op, so only
 * onResult needs implementing.
 */
package com.cybezo.framework.popwindowcallback;

import android.os.Bundle;

/**
 * 简单的 PopDialogCallBack 实现
 */
public abstract class SimplePopDialogCallBack implements PopDialogCallBack{
    protected Bundle args;

    /**
     * @param args 参数
     */
    public SimplePopDialogCallBack(Bundle args) {
        this.args = args;
    }

    @Override
    public void onCancel() {
    }
}

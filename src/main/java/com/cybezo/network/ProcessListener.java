package com.cybezo.network;

/**
 * An exception callback that also hears when a task retries or completes.
 */
public interface ProcessListener extends ExceptionHandleCallBack {
    /**
     * Called before a retry; complete marks the end of the task.
     */
    void taskWillRetry();

    void complete();
}

package com.cybezo.baseutils.update;

import com.cybezo.taskpoll.TaskBuilder;

/**
 * Asks the server whether two-step verification is now open.
 */
class ConfirmStatusRunnable implements Runnable {
    final TwoStepVerifyActivity activity;

    ConfirmStatusRunnable(TwoStepVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        TaskBuilder.getInstance().startTask(activity.verifyProcessable);
    }
}

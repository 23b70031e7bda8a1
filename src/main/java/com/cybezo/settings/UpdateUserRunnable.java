/*
 * Posted to the UI thread by GetUserAccountTask to refresh the space display from the fragment's
 * newly fetched account.
 */
package com.cybezo.settings;

class UpdateUserRunnable implements Runnable {
    final GetUserAccountTask task;

    UpdateUserRunnable(GetUserAccountTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        //更新用户信息
        task.fragment.updateSpace(task.fragment.userInfo);
    }
}

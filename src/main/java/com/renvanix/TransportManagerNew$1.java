package com.renvanix;

import com.cybezo.taskpoll.TaskExecuterFinishListener;
import com.renvanix.task.FileOfflineTask;
import com.renvanix.task.UploadFileTask;

/**
 * Executer finish listener that keeps the pipeline fed after each task ends.
 */
class TransportManagerNew$1 implements TaskExecuterFinishListener {

    final TransportManagerNew manager;

    TransportManagerNew$1(TransportManagerNew transportManagerNew) {
        super();
        manager = transportManagerNew;
    }

    @Override
    public boolean onTaskFinished() {
        boolean done = false;
        UploadFileTask task = manager.nextUploadTask();
        if (task != null) {
            manager.taskExecuter.submit(task);
            done = true;
        }
        FileOfflineTask task1 = manager.nextDownloadTask();
        if (task1 != null) {
            manager.taskExecuter.submit(task1);
            done = true;
        }
        return done;
    }

    @Override
    public boolean onAllTasksFinished() {
        return false;
    }

}

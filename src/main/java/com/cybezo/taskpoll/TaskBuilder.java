package com.cybezo.taskpoll;

import android.os.Bundle;

/**
 * Starts BaseProcessable tasks on one shared executer.
 */
public class TaskBuilder {
    private static TaskBuilder instance;
    /**
     * Five daemon workers, shared by every caller of getInstance.
     */
    private final TaskExecuter executer = createTaskExecuter(5);

    public static synchronized TaskBuilder getInstance() {
        if (instance == null) {
            instance = new TaskBuilder();
        }
        return instance;
    }

    public static TaskExecuter createTaskExecuter(int threadCount) {
        return new TaskExecuter(threadCount);
    }

    public void startTask(BaseProcessable task) {
        startTask(task, null, true);
    }

    public void startTask(BaseProcessable task, Bundle arguments) {
        startTask(task, arguments, true);
    }

    /**
     * With parallel false, a task that is still waiting or running is not started again.
     */
    public void startTask(BaseProcessable task, Bundle arguments, boolean parallel) {
        // Matched by task id, so only this same instance counts as already started.
        if (!parallel && executer.contains(task.getTaskId())) {
            return;
        }
        // Stored on the instance and read when it runs, so a copy still queued runs with the
        // latest arguments.
        task.arguments = arguments;
        executer.submit(task);
    }

    public void cancelTask(int taskId) {
        executer.cancel(taskId);
    }
}

package com.cybezo.taskpoll;

/**
 * Told by a TaskExecuter when its tasks end, so it can hand on more work.
 */
public interface TaskExecuterFinishListener {
    /**
     * After each task; returns true when new tasks were handed on.
     */
    boolean onTaskFinished();

    /**
     * When no task is left running or waiting; returns true when new tasks were handed on.
     */
    boolean onAllTasksFinished();
}

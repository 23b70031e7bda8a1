/*
 * Keeps a blocking queue of waiting tasks and a list of running ones, shared by threadCount daemon
 * worker threads started in the constructor. Each worker takes the head of the queue, moves it to
 * the running list while it runs, then reports to the finish listener. contains and cancel search
 * both collections by task id. Running tasks are not interrupted; cancel only calls
 * setRunning(true) on them, so stopping is left to the task's own code.
 */
package com.cybezo.taskpoll;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs tasks on a fixed number of worker threads, taking them in submit order from a waiting
 * queue.
 */
public class TaskExecuter {
    private final LinkedBlockingQueue<BaseProcessable> waiting = new LinkedBlockingQueue<>();
    /**
     * Copy-on-write lets contains and cancel iterate while workers add and remove tasks.
     */
    private final List<BaseProcessable> running = new CopyOnWriteArrayList<>();
    private volatile TaskExecuterFinishListener finishListener;

    TaskExecuter(int threadCount) {
        for (int i = 0; i < threadCount; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    work();
                }
            }, "TaskExecuter-" + i);
            // Daemon threads do not keep the process alive; otherwise they loop until interrupted.
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void work() {
        while (true) {
            BaseProcessable task;
            try {
                // take blocks until a task arrives; an interrupt ends only this worker.
                task = waiting.take();
            } catch (InterruptedException e) {
                return;
            }
            running.add(task);
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                running.remove(task);
            }
            // Read once into a local, so a concurrent setFinishListener cannot change it between
            // the null check and the calls.
            TaskExecuterFinishListener listener = finishListener;
            if (listener != null) {
                listener.onTaskFinished();
                // Checked after this task has left the running list, so each worker that finds
                // both empty makes the call; the boolean results are not used here.
                if (waiting.isEmpty() && running.isEmpty()) {
                    listener.onAllTasksFinished();
                }
            }
        }
    }

    /**
     * A null task is ignored.
     */
    public void submit(BaseProcessable task) {
        if (task != null) {
            waiting.add(task);
        }
    }

    public void setFinishListener(TaskExecuterFinishListener listener) {
        this.finishListener = listener;
    }

    public LinkedBlockingQueue<BaseProcessable> getWaitingTasks() {
        return waiting;
    }

    public List<BaseProcessable> getRunningTasks() {
        return running;
    }

    boolean contains(int taskId) {
        for (BaseProcessable task : running) {
            if (task.getTaskId() == taskId) {
                return true;
            }
        }
        for (BaseProcessable task : waiting) {
            if (task.getTaskId() == taskId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the waiting tasks with this id and tells the running ones to stop.
     */
    public void cancel(int taskId) {
        for (BaseProcessable task : waiting) {
            if (task.getTaskId() == taskId) {
                waiting.remove(task);
            }
        }
        for (BaseProcessable task : running) {
            if (task.getTaskId() == taskId) {
                task.setRunning(true);
            }
        }
    }

    /**
     * Drops every waiting task and tells the running ones to stop; the executer stays usable.
     */
    public void cancelAll() {
        waiting.clear();
        for (BaseProcessable task : running) {
            task.setRunning(true);
        }
    }
}

package com.cybezo.taskpoll;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A unit of background work: process runs on a worker thread, and its result is handed to
 * deliverResult on the main thread.
 */
public abstract class BaseProcessable implements Runnable {
    /**
     * Shared by all tasks, so every instance gets a distinct id for the life of the process.
     */
    private static final AtomicInteger lastTaskId = new AtomicInteger();
    private static Handler mainHandler;

    /**
     * Fixed per instance, so resubmitting the same object keeps its id.
     */
    private final int taskId = lastTaskId.incrementAndGet();
    // The stop flag: true once the task has been told to stop.
    private volatile boolean running;
    // Arguments of the latest start through TaskBuilder.
    volatile Bundle arguments;

    public int getTaskId() {
        return taskId;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    protected abstract Object process(Bundle bundle);

    /**
     * Receives process's result on the main thread.
     */
    protected void deliverResult(Object result) {
    }

    @Override
    public void run() {
        // Null when started without arguments. An exception here skips the delivery below.
        final Object result = process(arguments);
        // Guarded by the class lock, so all tasks share a single main-thread handler.
        synchronized (BaseProcessable.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        // Posted whatever the stop flag says.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliverResult(result);
            }
        });
    }
}

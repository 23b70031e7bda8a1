package com.cybezo.decoder.thumb;

/**
 * A posted move to page index; once cancelled it does nothing when it runs.
 */
public abstract class PreviewHandler$CancelalbeRunnable implements Runnable {
    protected final int index;
    private boolean cancelled;

    public PreviewHandler$CancelalbeRunnable(int index) {
        this.index = index;
    }

    public abstract void execute();

    /**
     * Takes effect only if run has not started yet; an execute already running is not stopped.
     */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (!cancelled) {
            execute();
        }
    }
}

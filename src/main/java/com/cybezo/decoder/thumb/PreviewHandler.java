/*
 * Each request cancels and unposts the runnable still waiting before posting the new one, so at
 * most one move is in the queue. targetIndex is separate state. Only postSelect and setTargetIndex
 * set it, onPageLoaded clears it when that page arrives, and isPending compares against it.
 */
package com.cybezo.decoder.thumb;

import android.os.Handler;

/**
 * Runs the page moves asked for by the thumb slider on the main thread. Only the latest move is
 * kept: a new one cancels the one still waiting. A finished seek sets the target page, which
 * holds until the move to it has run or that page has loaded.
 */
public class PreviewHandler extends Handler {
    private CancelalbeRunnable pending;
    /**
     * -1 means no page is awaited.
     */
    private int targetIndex = -1;

    /**
     * A move while the finger is still on the slider.
     */
    public void postSeek(CancelalbeRunnable runnable) {
        // Leaves targetIndex alone, so dragging does not change the page being awaited.
        replacePending(runnable);
    }

    /**
     * The move where the finger left the slider.
     */
    public void postSelect(CancelalbeRunnable runnable) {
        // Set before posting. Selecting page 5 makes isPending(5) true until onPageLoaded(5) or a
        // new target.
        targetIndex = runnable.index;
        replacePending(runnable);
    }

    private void replacePending(CancelalbeRunnable runnable) {
        if (pending != null) {
            // cancel turns the old runnable into a no-op, and removeCallbacks drops it from the
            // queue if it has not run yet.
            pending.cancel();
            removeCallbacks(pending);
        }
        pending = runnable;
        post(runnable);
    }

    public int getTargetIndex() {
        return targetIndex;
    }

    public void setTargetIndex(int index) {
        targetIndex = index;
    }

    /**
     * True while a move to page index is still to come.
     */
    public boolean isPending(int index) {
        return targetIndex == index;
    }

    public void onPageLoaded(int position) {
        // Only the awaited page clears the target. With target 5, loading page 4 leaves it at 5.
        if (position == targetIndex) {
            targetIndex = -1;
        }
    }

    /**
     * A posted move to page index; once cancelled it does nothing when it runs.
     */
    public static abstract class CancelalbeRunnable implements Runnable {
        protected final int index;
        private boolean cancelled;

        public CancelalbeRunnable(int index) {
            this.index = index;
        }

        public abstract void execute();

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // A cancelled runnable still runs when posted but skips execute.
            if (!cancelled) {
                execute();
            }
        }
    }
}

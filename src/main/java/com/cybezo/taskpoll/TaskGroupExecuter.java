package com.cybezo.taskpoll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads all pages of a list: the first page tells the total, the other pages then load in
 * parallel, and onPagesLoaded gets them all keyed by page index (0 is the first page).
 */
public abstract class TaskGroupExecuter<T> {
    /** Items asked for per page. */
    public static final int PAGE_SIZE = 200;

    private final ThreadPoolExecutor pool;
    // Bumped by cancelAll, so a load that started earlier delivers nothing.
    private volatile int generation;
    private boolean loading;

    /**
     * threadCount page loads run at once; idle threads end after keepAliveSeconds.
     */
    public TaskGroupExecuter(int threadCount, int keepAliveSeconds) {
        // All threads are core threads, so at most threadCount pages load at once and the rest
        // queue.
        pool = new ThreadPoolExecutor(threadCount, threadCount, keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Lets the pool shrink to no threads when idle.
        pool.allowCoreThreadTimeOut(true);
    }

    protected abstract PageResultBundle loadFirstPage(int pageSize);

    protected abstract T loadPage(int pageIndex, int pageSize);

    /**
     * Runs on a worker thread; success is false when a page failed to load.
     */
    protected abstract void onPagesLoaded(boolean success, HashMap<Integer, T> pages);

    /**
     * Starts loading all pages unless a load is already under way.
     */
    public synchronized void ensureLooperStarted() {
        if (loading) {
            return;
        }
        loading = true;
        // Captured so a cancelAll during this load can be told apart.
        final int started = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadAll(started);
                } finally {
                    synchronized (TaskGroupExecuter.this) {
                        // After a cancel, loading was already cleared and may belong to a newer
                        // load, so it is left alone.
                        if (started == generation) {
                            loading = false;
                        }
                    }
                }
            }
        }, "TaskGroupExecuter").start();
    }

    @SuppressWarnings("unchecked")
    private void loadAll(final int started) {
        HashMap<Integer, T> pages = new HashMap<>();
        PageResultBundle<T> first = loadFirstPage(PAGE_SIZE);
        boolean success = first != null && first.success;
        if (first != null) {
            // Page 0 is stored even when the first load failed.
            pages.put(0, first.data);
        }
        // A pageSize of -1, or a total that fits the first page, means no further pages. Later
        // pages use the size the first page reports.
        if (success && first.pageSize > 0 && first.total > first.pageSize) {
            final int pageSize = first.pageSize;
            // Ceiling division: total 450 with size 200 gives (450 + 199) / 200 = 3, so pages 1
            // and 2 are loaded here.
            int pageCount = (first.total + pageSize - 1) / pageSize;
            List<Future<T>> loads = new ArrayList<>();
            for (int i = 1; i < pageCount; i++) {
                final int pageIndex = i;
                loads.add(pool.submit(new Callable<T>() {
                    @Override
                    public T call() {
                        // Pages not yet started after a cancel skip loading and yield null.
                        return started == generation ? loadPage(pageIndex, pageSize) : null;
                    }
                }));
            }
            for (int i = 0; i < loads.size(); i++) {
                T page = null;
                try {
                    // Waited on in submit order, so page i + 1 lands under its own index.
                    page = loads.get(i).get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (page == null) {
                    // A null page, or one that threw, marks the whole load as failed but is still
                    // put in the map.
                    success = false;
                }
                pages.put(i + 1, page);
            }
        }
        if (started == generation) {
            // Runs on this loader thread, not the main thread.
            onPagesLoaded(success, pages);
        }
    }

    /**
     * A load under way skips its remaining pages and delivers nothing.
     */
    public synchronized void cancelAll() {
        // Does not interrupt loadPage calls already running; their results are dropped.
        generation++;
        loading = false;
    }
}

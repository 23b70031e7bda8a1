package com.cybezo.taskpoll;

/**
 * The first page of a paged load: the item total, the page size (-1 when the result is not
 * paged), the page's data and whether it loaded.
 */
public class PageResultBundle<T> {
    /**
     * Items across all pages. For example, 450 with pageSize 200 makes 3 pages.
     */
    public final int total;
    public final int pageSize;
    public final T data;
    public final boolean success;

    public PageResultBundle(int total, int pageSize, T data, boolean success) {
        this.total = total;
        this.pageSize = pageSize;
        this.data = data;
        this.success = success;
    }
}

package com.cybezo.decoder.pdfcontainer;

import android.graphics.RectF;

/**
 * The text search hit on display: its page and the boxes to draw there. One at a time.
 */
class SearchTaskResult {
    /**
     * One value for the whole process. get() is null until set, and set(null) clears the hit.
     */
    private static SearchTaskResult current;
    public int pageNumber;
    public RectF[] searchBoxes;

    public static SearchTaskResult get() {
        return current;
    }

    public static void set(SearchTaskResult result) {
        current = result;
    }
}

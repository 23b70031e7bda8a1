/*
 * Stand-in for MuPDF's PageView. Pages are not rendered: it is a blank page showing its number.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.TextView;

public class PageView extends TextView {
    public PageView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setTextColor(Color.DKGRAY);
    }

    /**
     * page is zero-based and shown one-based.
     */
    void setPage(int page) {
        setText(String.valueOf(page + 1));
    }

    /**
     * Search hits are drawn by the renderer; a blank page has none to show.
     */
    public void setSearchBoxes(RectF[] searchBoxes) {
    }

    /**
     * Links are found by the renderer; a blank page has none to highlight.
     */
    public void setLinkHighlighting(boolean highlight) {
    }
}

package com.cybezo.decoder.listener;

import android.net.Uri;
import android.view.View;

/**
 * Touches on a previewed page, handed to the screen that shows the previewer.
 */
public interface OnTouchPageListener {
    void onPageClick(View view);

    /**
     * name and uri are the file shown on the page.
     */
    void onPageLongClick(View view, String name, Uri uri);

    /**
     * The screen answers; the page keeps no toolbar state of its own.
     */
    boolean isToolbarVisible();
}

package com.cybezo.widget.fragmentslide;

import android.view.View;

import java.util.ArrayList;

/**
 * A sliding page that has a title bar.
 */
public interface FragSlideDataGetImpl {
    /**
     * The views of the page's title bar, or null when it has none.
     */
    ArrayList<View> getTitleViews();
}

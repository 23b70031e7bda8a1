package com.cybezo.widget.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh layout of the lists.
 */
public class CustomRefreshLayout extends SwipeRefreshLayout {
    public CustomRefreshLayout(Context context) {
        super(context);
    }

    public CustomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides the refresh indicator once the reload is done.
     */
    public void stopRefreshing() {
        // Setting refreshing in code does not call the refresh listener.
        setRefreshing(false);
    }
}

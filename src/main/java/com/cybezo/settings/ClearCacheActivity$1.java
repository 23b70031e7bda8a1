package com.cybezo.settings;

import android.view.View;

import com.cybezo.taskpoll.TaskBuilder;

/**
 * The clear-cache row: clears the cache in the background and measures it again.
 */
class ClearCacheActivity$1 implements View.OnClickListener {
    /**
     * Kept for the background task built in onClick.
     */
    final ClearCacheActivity activity;

    ClearCacheActivity$1(ClearCacheActivity clearcacheactivity) {
        activity = clearcacheactivity;
    }

    @Override
    public void onClick(View v) {
        // Started as parallel, so each click starts another clear.
        TaskBuilder.getInstance().startTask(new ClearCacheActivity$1$1(this));
    }
}

package com.cybezo.settings;

import com.cybezo.utils.Utils;
import com.cybezo.zsyp.R;

class ClearCacheActivity$CleanCache$1
        implements Runnable {
    final ClearCacheActivity$CleanCache task;

    ClearCacheActivity$CleanCache$1(ClearCacheActivity$CleanCache clearcacheactivity_cleancache) {
        super();
        this.task = clearcacheactivity_cleancache;
    }

    @Override
    public void run() {
        // The view is checked before use because this runs after the background task, when the
        // activity may be in a different state.
        if (task.activity.cacheSizeView != null) {
            task.activity.cacheSizeView.setText(Utils.formatSize(task.activity.cacheSize, task.activity.getString(R.string.no_limited)));
        }
    }
}

package com.cybezo.settings;

import android.content.Context;

import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.utils.Utils;
import com.cybezo.zsyp.R;

class ClearCacheActivity$1$1$1
        implements Runnable {
    final ClearCacheActivity$1$1 parent;

    ClearCacheActivity$1$1$1(ClearCacheActivity$1$1 clearcacheactivity_1_1) {
        super();
        this.parent = clearcacheactivity_1_1;
    }

    @Override
    public void run() {
        // Runs on the UI thread, because the toast and the TextView must be touched from the main
        // thread.
        MessageBoxFactory.showInfoToast((Context) parent.outer.activity, parent.outer.activity.getString(R.string.cache_clear_finish));
        // cacheSize keeps its earlier value if measuring it again failed.
        if (parent.outer.activity.cacheSizeView != null) {
            parent.outer.activity.cacheSizeView.setText(Utils.formatSize(parent.outer.activity.cacheSize, parent.outer.activity.getString(R.string.no_limited)));
        }
    }
}

package com.cybezo.settings;

import android.os.Bundle;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.taskpoll.BaseProcessable;

class ClearCacheActivity$CleanCache extends BaseProcessable {
    final ClearCacheActivity activity;

    @Override
    protected Object process(Bundle bundle) {
        try {
            // A failure leaves cacheSize at its previous value, which is 0 on first launch, so the
            // label then shows that value.
            activity.cacheSize = CybezoFileCache.calcCacheSize(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Boolean.valueOf(true);
    }

    @Override
    protected void deliverResult(Object obj) {
        // The UI update is skipped when the activity is finishing, and must be posted to the UI
        // thread to touch the view.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new ClearCacheActivity$CleanCache$1(this));
        }
    }

    ClearCacheActivity$CleanCache(ClearCacheActivity clearcacheactivity) {
        super();
        activity = clearcacheactivity;
    }
}

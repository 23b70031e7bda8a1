package com.cybezo.settings;

import android.os.Bundle;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.taskpoll.BaseProcessable;

class ClearCacheActivity$1$1
        extends BaseProcessable {
    final ClearCacheActivity$1 outer;

    ClearCacheActivity$1$1(ClearCacheActivity$1 clearcacheactivity_1) {
        super();
        this.outer = clearcacheactivity_1;
    }

    @Override
    protected Object process(Bundle bundle) {
        // Runs off the UI thread, so the file deletion does not block the screen.
        CybezoFileCache.clearCache(false);

        // If measuring fails, the stack trace is logged and the old cacheSize remains; the finish
        // message is still shown.
        try {
            outer.activity.cacheSize = CybezoFileCache.calcCacheSize(outer.activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Boolean.valueOf(true);
    }

    @Override
    protected void deliverResult(Object obj) {
        // Does nothing once the activity is finishing, so no toast or view update reaches a screen
        // that is closing.
        if (!outer.activity.isFinishing()) {
            outer.activity.runOnUiThread(new ClearCacheActivity$1$1$1(this));
        }
    }
}

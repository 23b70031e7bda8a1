/*
 * A cache settings screen. onCreate starts a CleanCache task that measures the cache into the
 * shared cacheSize field and then posts ShowCacheSizeRunnable to show it formatted. Tapping the
 * clear row starts ClearCacheTask, which clears the cache, measures again into the same field, and
 * then posts a toast plus the new size. Each task's process step writes cacheSize and its runnable
 * reads it on the UI thread. deliverResult skips the UI update once the activity is finishing.
 */
package com.cybezo.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.framework.BaseActivity;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.Utils;
import com.cybezo.zsyp.R;

public class ClearCacheActivity extends BaseActivity {
    TextView cacheSizeView;
    /**
     * Written by the process step of either task; if measuring throws, the field keeps its
     * previous value, 0 before the first successful measurement.
     */
    long cacheSize;

    @Override
    public boolean isCustomToolbar() {
        // Sets the title with a back button as a side effect and returns false.
        ActionBarHelperNew.setTitleWithBack(this, getString(R.string.cache_setting), true);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_clearcache);
        cacheSizeView = (TextView) findViewById(R.id.userinfo_server_space);

        findViewById(R.id.lin_clean_cache).setOnClickListener(new ClearCacheClickListener(this));
        // Computes the current cache size in the background
        TaskBuilder.getInstance().startTask(new CleanCache(this));
    }

    /**
     * The clear-cache row: clears the cache in the background and measures it again.
     */
    static class ClearCacheClickListener implements View.OnClickListener {
        /**
         * The nested task and runnable reach the activity only through this field, via
         * outer.activity.
         */
        final ClearCacheActivity activity;

        ClearCacheClickListener(ClearCacheActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            TaskBuilder.getInstance().startTask(new ClearCacheTask(this));
        }

        static class ClearCacheTask extends BaseProcessable {
            final ClearCacheClickListener outer;

            ClearCacheTask(ClearCacheClickListener outer) {
                super();
                this.outer = outer;
            }

            @Override
            protected Object process(Bundle bundle) {
                // Clearing runs before measuring so the size shown afterwards is what remains
                // after the clear.
                CybezoFileCache.clearCache(false);

                // A failed measurement is only printed, so the toast still appears and the old
                // size is shown again.
                try {
                    outer.activity.cacheSize = CybezoFileCache.calcCacheSize(outer.activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return Boolean.valueOf(true);
            }

            @Override
            protected void deliverResult(Object result) {
                // A finishing activity gets no toast or text update.
                if (!outer.activity.isFinishing()) {
                    outer.activity.runOnUiThread(new CacheClearedRunnable(this));
                }
            }

            static class CacheClearedRunnable implements Runnable {
                final ClearCacheTask parent;

                CacheClearedRunnable(ClearCacheTask parent) {
                    super();
                    this.parent = parent;
                }

                @Override
                public void run() {
                    // Shown even when the new size could not be measured.
                    MessageBoxFactory.showInfoToast(parent.outer.activity, parent.outer.activity.getString(R.string.cache_clear_finish));
                    // The row's text view may be missing from the layout, so it is checked before
                    // use.
                    if (parent.outer.activity.cacheSizeView != null) {
                        parent.outer.activity.cacheSizeView.setText(Utils.formatSize(parent.outer.activity.cacheSize, parent.outer.activity.getString(R.string.no_limited)));
                    }
                }
            }
        }
    }

    /**
     * Only measures the cache and shows its size; nothing is deleted here.
     */
    static class CleanCache extends BaseProcessable {
        final ClearCacheActivity activity;

        @Override
        protected Object process(Bundle bundle) {
            try {
                activity.cacheSize = CybezoFileCache.calcCacheSize(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Boolean.valueOf(true);
        }

        @Override
        protected void deliverResult(Object result) {
            // Skips the update when the activity is finishing.
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new ShowCacheSizeRunnable(this));
            }
        }

        CleanCache(ClearCacheActivity activity) {
            super();
            this.activity = activity;
        }

        static class ShowCacheSizeRunnable implements Runnable {
            final CleanCache task;

            ShowCacheSizeRunnable(CleanCache task) {
                super();
                this.task = task;
            }

            @Override
            public void run() {
                // Same null check as after a clear, since both runnables read the size from the
                // same view.
                if (task.activity.cacheSizeView != null) {
                    task.activity.cacheSizeView.setText(Utils.formatSize(task.activity.cacheSize, task.activity.getString(R.string.no_limited)));
                }
            }
        }
    }
}

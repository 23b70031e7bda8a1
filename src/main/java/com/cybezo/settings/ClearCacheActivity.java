package com.cybezo.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.framework.BaseActivity;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.zsyp.R;

public class ClearCacheActivity extends BaseActivity {
    TextView cacheSizeView;
    long cacheSize;

    @Override
    public boolean isCustomToolbar() {
        ActionBarHelperNew.setTitleWithBack(this, getString(R.string.cache_setting), true);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_clearcache);
        cacheSizeView = (TextView) findViewById(R.id.userinfo_server_space);

        // The click handler clears the cache and then measures the cache size again.
        findViewById(R.id.lin_clean_cache).setOnClickListener(new ClearCacheActivity$1(this));
        // Computes the current cache size in the background
        TaskBuilder.getInstance().startTask(new ClearCacheActivity$CleanCache(this));
    }
}

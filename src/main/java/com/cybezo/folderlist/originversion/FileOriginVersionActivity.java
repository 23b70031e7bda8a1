/*
 * Activity that hosts one OriginVersion fragment, which gets the launching intent's extras
 * unchanged as its arguments.
 */
package com.cybezo.folderlist.originversion;

import android.os.Bundle;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.framework.BaseActivity;
import com.cybezo.zsyp.R;

/**
 * Version history of the file in the "ItemInfo" extra.
 */
public class FileOriginVersionActivity extends BaseActivity {

    @Override
    public boolean isCustomToolbar() {
        ActionBarHelperNew.setTitleWithBack(this, getString(R.string.originversion), true);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // adding another would stack a second copy in the container.
        if (savedInstanceState == null) {
            OriginVersion originVersion = new OriginVersion();
            originVersion.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, originVersion).commit();
        }
    }
}

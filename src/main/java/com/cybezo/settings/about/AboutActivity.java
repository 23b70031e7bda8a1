/*
 * Hosts the about page in R.id.content, under a toolbar titled "about" with a back arrow. The
 * fragment shown depends on the build flag in ModuleConfig.
 */
package com.cybezo.settings.about;

import android.os.Bundle;

import com.cybezo.ModuleConfig;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.zsyp.R;

/**
 * Host for the about page; the enterprise build gets EnterpriseAboutFragment, any other build
 * CybezoAboutFragment.
 */
public class AboutActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_content);
        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the existing fragment, and adding another would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.content, createFragment()).commit();
    }

    /**
     * Called once per fresh creation. A subclass can override it to supply a different fragment.
     */
    protected BaseFragment createFragment() {
        if (ModuleConfig.isEnterpriseVersion)
            return new EnterpriseAboutFragment();
        else
            return new CybezoAboutFragment();
    }

    @Override

    public boolean isCustomToolbar() {
        ActionBarHelperNew.setTitleWithBack(this, getString(R.string.about), true);
        return true;
    }
}

package com.cybezo.framework;

import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * 所有没有titlebar的activity都从此类基础
 */
public class NoTitleBarBaseActivity extends BaseActivity {


    /**
     * Only the title is set; no other toolbar setup is done.
     */
    @Override
    protected void setupToolbar(Toolbar toolbar, int titleID) {
        setToolbarTitle(titleID);
    }

    @Override
    public void setViewWithoutTitleBar(View rootView, boolean toolBar) {
        // The toolBar argument is ignored and false is always passed on.
        super.setViewWithoutTitleBar(rootView, false);
    }

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    public String getActivityName() {
        return NoTitleBarBaseActivity.class.toString();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every layout is set through setContentLayout with the flag false.
        super.setContentLayout(layoutResID, false);
    }
}

/*
 * Activity base that always calls the parent's setViewContent with the toolbar flag false and
 * reports no custom toolbar. Its initToolbar only sets the title from the resource id.
 */
package com.cybezo.framework;

import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * 所有没有titlebar的activity都从此类基础
 */
public class NoTitleBarBaseActivity extends BaseActivity {


    @Override
    protected void initToolbar(Toolbar toolbar, int titleID) {
        setTitle(titleID);
    }

    @Override
    public void setViewContent(View rootView, boolean toolBar) {
        super.setViewContent(rootView, false);
    }

    @Override
    public boolean isCustomToolbar() {
        return false;
    }

    public String getActivityName() {
        // Returns the class string of NoTitleBarBaseActivity itself, even in subclasses that do
        // not override it.
        return NoTitleBarBaseActivity.class.toString();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every layout is set through setActionBarVisible with the flag false.
        super.setActionBarVisible(layoutResID, false);
    }
}

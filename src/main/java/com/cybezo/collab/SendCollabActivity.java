/*
 * Shows the collaboration member picker as two pages, inside members at index 0 and outside
 * members at index 1. The TabLayout's tabs are added in that same order, so a tab position maps
 * straight to a pager page. onCreate shows the loading view, then either builds the view from an
 * existing collaborator bundle or loads the data.
 */
package com.cybezo.collab;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cybezo.zsyp.R;

public class SendCollabActivity extends BaseSendCollabActivity implements TabLayout.OnTabSelectedListener {
    private TabLayout tabLayout;

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    protected void selectPage(int page) {
        viewPager.setCurrentItem(page);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    protected void refreshInsideMembers() {
        // The null check makes a refresh that arrives before the pager has been found do nothing
        // instead of failing.
        if (viewPager != null) {
            viewPager.setCurrentItem(0, true);
        }
    }

    @Override
    protected void refreshOutsideMembers() {
        if (viewPager != null) {
            viewPager.setCurrentItem(1, true);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendcollab_main);
        viewPager = (ViewPager) findViewById(R.id.collabmemberList);
        loadingView = findViewById(R.id.loading);
        loadingView.setVisibility(View.VISIBLE);
        tabLayout = (TabLayout) findViewById(R.id.meteriatab);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.insidemember)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.outsidemember)));
        if (collaberBundle != null) {
            initCollabView();
        } else {
            loadCollaberInfo();
        }
        // Swipes update the tab strip through this listener, and the tab listener set next moves
        // the pager on a tap, so each side follows the other.
        viewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(this);
    }

}

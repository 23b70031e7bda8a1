/*
 * Builds the transfer list screen: a titled toolbar with a back button, and a two-tab pager whose
 * tabs take their titles from the pager adapter. Position 0 holds uploads and position 1 holds
 * downloaded files.
 */
package com.cybezo.transfer;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.framework.BaseActivity;
import com.cybezo.transfer.fragment.OfflineFragment;
import com.cybezo.transfer.fragment.UploadFragment;
import com.cybezo.zsyp.R;

/**
 * The transfer list: uploads and offline downloads, one tab each.
 */
public class TransportListActivityNew extends BaseActivity {

    @Override
    public boolean isCustomToolbar() {
        // The title and back button are set as a side effect of answering true.
        ActionBarHelperNew.setTitleWithBack(this, getString(R.string.transport_list), true);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_transport_list);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // getItem and getPageTitle choose by position 0 versus any other, so add a tab by
                // changing all three methods together.
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when it has no fragment yet for the
                // position.
                return position == 0 ? new UploadFragment() : new OfflineFragment();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.upload : R.string.menu_downloaded_files);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }
}

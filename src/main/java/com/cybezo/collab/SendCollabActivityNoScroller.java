/*
 * Shows the same two member pages as the tabbed screen, but with two plain TextViews as tabs.
 * Clicking one moves the ViewPager to page 0 or 1, and selectPage marks the chosen tab by its text
 * colour. onCreate finds the views, shows the loading view, builds or loads the member data, then
 * highlights the inside tab.
 */
package com.cybezo.collab;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cybezo.zsyp.R;

public class SendCollabActivityNoScroller extends BaseSendCollabActivity {
    protected TextView insideTab;
    protected TextView outsideTab;

    @Override
    protected void selectPage(int page) {
        // Any page other than 0 highlights the outside tab, so page 1 and any larger index look
        // the same.
        if (page == 0) {
            insideTab.setTextColor(getResources().getColor(R.color.title_color));
            outsideTab.setTextColor(getResources().getColor(R.color.text_desc));
        } else {
            insideTab.setTextColor(getResources().getColor(R.color.text_desc));
            outsideTab.setTextColor(getResources().getColor(R.color.title_color));
        }
    }

    @Override
    protected void refreshInsideMembers() {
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
        setContentView(R.layout.sendcollab_main_simple);
        viewPager = (ViewPager) findViewById(R.id.collabmemberList);
        loadingView = findViewById(R.id.loading);
        loadingView.setVisibility(View.VISIBLE);
        insideTab = (TextView) findViewById(R.id.tab_insidemember);
        outsideTab = (TextView) findViewById(R.id.tab_outsidemember);
        // These clicks animate the pager to its page but do not recolour the tabs themselves.
        insideTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0, true);
            }
        });
        outsideTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, true);
            }
        });
        if (collaberBundle != null) {
            initCollabView();
        } else {
            loadCollaberInfo();
        }
        // This class adds no page-change listener, so the starting colours for page 0 are set here
        // directly.
        selectPage(0);
    }

}

/*
 * Department member list page that can put a "choose group / choose department" header above the
 * contacts and can show a one-time thumbnail tip. The two header flags are read from the hosting
 * activity's intent in onCreate and checked in createCustomHeaderView. The header forwards its
 * clicks to the listener set through setGroupClickListener. The tip is scheduled once contacts are
 * shown and again whenever scrolling stops, until UserGuide reports it has been shown.
 */
package com.cybezo.contacts.addcontact.member;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cybezo.common.UserGuide;
import com.cybezo.contacts.addcontact.common.SelectedGroupAndDEpartment;
import com.cybezo.contacts.addcontact.common.SelectedGroupAndDEpartment.OnSelectedGroupCLickListener;
import com.cybezo.contacts.departmentlist.DepartMemberCustomHeaderFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Contact;

import java.util.ArrayList;

/**
 * 部门列表fragment 创建content intemview 的时候 加上选择群组，选择部门的选项
 */
public class AddDepartMemberFragment extends
        DepartMemberCustomHeaderFragment {

    protected boolean selectGroup;
    protected boolean selectDepartment;
    protected OnSelectedGroupCLickListener groupClickListener;

    @Override
    protected View createCustomHeaderView() {
        // With both flags false this returns null, so no header view is built.
        if(selectGroup || selectDepartment) {
            Log.d("AddDepartMemberFragment", "=============================>>>>>>>>>>>> CREATE CUSTOMS HEADER");
            return new SelectedGroupAndDEpartment(getContext(),selectDepartment,selectGroup,groupClickListener);
        }
        return null;
    }

    @Override
    protected void setupListView(ListView listview) {
        // The scroll listener is attached only if the tip was still unshown when the list was set
        // up. Each idle scroll state then calls showUserGuide, which checks the shown state again.
        if (!UserGuide.isContactItemThumbGuideShown(getActivity())) {
            listview.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        showUserGuide();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    public void setGroupClickListener(OnSelectedGroupCLickListener groupClickListener) {
        this.groupClickListener = groupClickListener;
    }
    @Override
    protected void showContacts(ArrayList<Contact> contacts, boolean isCache) {
        super.showContacts(contacts, isCache);
        // A null or empty contact list never schedules the tip.
        if ((contacts != null ? contacts.size() : 0) > 0) {
            showUserGuide();
        }
    }

    public void showUserGuide() {
        // A detached fragment has no activity, so nothing is scheduled.
        if (getActivity() == null) {
            return;
        }
        if (!UserGuide.isContactItemThumbGuideShown(getActivity())) {
            // Runs after 500 ms. The activity is fetched again inside the runnable because the
            // fragment may detach or the activity may finish during the delay. The cast requires
            // the host to be a BaseActivity.
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseActivity activity = (BaseActivity) getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        UserGuide.showContactThumbTips(activity, findFirstContactImage());
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If either extra is missing it defaults to false, so no header is shown for that choice.
        selectGroup = getActivity().getIntent().getBooleanExtra("shouldSelectGroup", false);
        selectDepartment = getActivity().getIntent().getBooleanExtra("shouldSelectDepartment", false);
    }
}

/*
 * Concrete department member list that places a fixed path title above the base list: it inflates
 * a holder layout, adds the base view below at full width and height, and passes the title area to
 * initPathTitle.
 */
package com.cybezo.contacts.departmentlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cybezo.zsyp.R;

/**
 * 部门成员列表
 */
public class DepartMemberListFragment extends DepartMemberListBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_contact_depart_list_header_stay, null);
        layout.addView(super.onCreateView(inflater, container, savedInstanceState), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs after the base view exists, so titleView is set before the first load.
        initPathTitle(layout.findViewById(R.id.layout_department_title));
        return layout;
    }

}

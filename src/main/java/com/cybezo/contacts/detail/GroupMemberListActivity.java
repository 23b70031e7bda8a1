/*
 * Loads the members of the group from the intent in a background task and shows them in an
 * expandable list. The list and its adapter are built and set as the content first.
 * getGroupMembers then runs with the group id and the collaboration flag. When a non-null result
 * arrives while the activity is not finishing, the adapter receives the users and every section is
 * expanded. Tapping a child opens that user's details.
 */
package com.cybezo.contacts.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.contacts.adapter.GroupContactAdapter;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Group;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.zsyp.R;

/**
 * The members of a group ("groupinfo"), grouped by first letter; a member opens its details.
 * Opened from a collaborator's detail ("from" = from_collab_detail) the list is asked for in the
 * collaboration's context.
 */
public class GroupMemberListActivity extends BaseActivity {
    Group group;
    GroupContactAdapter adapter;
    ExpandableListView listView;

    @Override
    public boolean isCustomToolbar() {
        ActionBarHelperNew.setTitleWithBack(this, group.getName(), true);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = (Group) getIntent().getSerializableExtra("groupinfo");
        // Final so the anonymous task can read it. A missing "from" extra compares unequal, so it
        // counts as false.
        final boolean fromCollab = "from_collab_detail".equals(getIntent().getStringExtra("from"));
        listView = new ExpandableListView(this);
        // Null removes the default expand/collapse arrow from each section header.
        listView.setGroupIndicator(null);
        adapter = new GroupContactAdapter(this, R.layout.contact_item_with_tag);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The adapter maps a section and row position back to the user shown there.
                CybezoRedirector.openUserDetail(GroupMemberListActivity.this, adapter.getUserAt(groupPosition, childPosition));
                // Returning true marks the click as consumed.
                return true;
            }
        });
        setContentView(listView);
        TaskBuilder.getInstance().startTask(new BaseProcessable() {
            @Override
            protected Object process(Bundle params) {
                return NetworkManager.initInstance(GroupMemberListActivity.this).getGroupMembers(group.getId(), fromCollab, null, GroupMemberListActivity.this);
            }

            @Override
            protected void deliverResult(Object result) {
                // Skips updating views of an activity that is already closing.
                if (result != null && !isFinishing()) {
                    adapter.setContacts(((DataTypes.GroupMemberListBundle) result).users);
                    // The section count is read after setContacts, so each section built from the
                    // new users is expanded and all members show without taps.
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        listView.expandGroup(i);
                    }
                }
            }
        });
    }
}

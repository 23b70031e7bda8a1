/*
 * Selection screen for at-mentioning members of an item. For the member page it first fetches the
 * member list with GetAllMemberTask and builds the content fragment only once that list has
 * arrived. onCreate reads "item_typed_id", which the fetch sends, and the saved load flag. The
 * base onCreate then calls showContentFragment, which starts the task instead of adding a
 * fragment. When results arrive the task stores them, sets hasLoadedCollaber and calls
 * showContentFragment again, which now falls to the base method and creates a
 * CollabAtMemberSearchableFragment carrying the bundle.
 */
package com.cybezo.contacts.addcontact;

import android.os.Bundle;
import android.text.TextUtils;

import com.cybezo.contacts.addcontact.department.AtDepartmentListFragment;
import com.cybezo.contacts.addcontact.group.GroupSearchableFragment;
import com.cybezo.contacts.addcontact.member.CollabAtMemberSearchableFragment;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.zsyp.R;

import java.util.HashMap;

/**
 * 文件夹协作成员列表at页面
 */
public class CollabFolderAtContact extends AddContactsActivity {
    protected String itemTypedId;
    /**
     * Saved in instance state so a re-created activity does not fetch again; the fragment restored
     * by the FragmentManager keeps its own arguments.
     */
    protected boolean hasLoadedCollaber;
    DataTypes.ContactsItemBundle contactsBundle;

    protected GetAllMemberTask getAllMemberTask = new GetAllMemberTask(this);

    @Override
    protected String getTitleForType(String type) {
        // The member title joins two strings with no separator.
        String title = getString(R.string.select) + getString(R.string.collaber_title);
        if (type.equals("containDepartment")) {
            title = getString(R.string.select_department);
        } else if (type.equals("containGroup")) {
            title = getString(R.string.select_group);
        }
        return title;
    }

    @Override
    protected void showContentFragment() {
        String typeString = getIntent().getStringExtra("pageContent");
        // A missing extra or "containMember" means the member page. Until the flag is set the
        // loading view stays visible, because the base method that hides it is not called.
        if (!hasLoadedCollaber && (typeString == null || "containMember".equals(typeString))) {
            TaskBuilder.getInstance().startTask(getAllMemberTask);
        } else {
            super.showContentFragment();
        }
    }

    /**
     * 创建成员选择器
     */
    @Override
    protected BaseFragment createMemberFragment() {
        CollabAtMemberSearchableFragment fragment = new CollabAtMemberSearchableFragment();
        Bundle args = new Bundle();
        // contactsBundle must already be set; the task sets it before posting the call that
        // reaches here.
        args.putSerializable("contact", contactsBundle);
        fragment.setArguments(args);
        fragment.setSearchContentListener(searchContentListener);
        fragment.setSelectedListener(selectedListListener);
        return fragment;
    }

    @Override
    protected BaseFragment createDepartmentFragment() {
        AtDepartmentListFragment fragment = new AtDepartmentListFragment();
        fragment.setSearchListener(searchContentListener);
        fragment.setSelectedListener(selectedListListener);
        return fragment;
    }

    @Override
    protected BaseFragment createGroupFragment() {
        GroupSearchableFragment fragment = new GroupSearchableFragment();
        fragment.setSearchContentListener(searchContentListener);
        fragment.setSelectedListener(selectedListListener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both reads happen before super.onCreate, because that calls showContentFragment, which
        // depends on the flag and, through the task, on itemTypedId. getExtras() must be non-null.
        itemTypedId = getIntent().getExtras().getString("item_typed_id");
        if (savedInstanceState != null) {
            hasLoadedCollaber = savedInstanceState.getBoolean("hasLoadCollaber");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("hasLoadCollaber", hasLoadedCollaber);
    }


    /**
     * Static, so it reaches the activity only through this explicit field.
     */
    static class GetAllMemberTask extends BaseProcessable {
        final CollabFolderAtContact contactActivity;

        GetAllMemberTask(CollabFolderAtContact activity) {
            super();
            contactActivity = activity;
        }

        @Override
        protected Object process(Bundle params) {
            return fetchAllMembers(params);
        }

        /**
         * Results that arrive after the activity is finishing or destroyed are dropped. The flag and the fragment
         * are set on the UI thread.
         */
        protected void onMembersLoaded(DataTypes.ContactsItemBundle result) {
            if (!contactActivity.isFinishing() && !contactActivity.isDestroyed()) {
                // Assigned before posting, so createMemberFragment, run from the posted
                // showContentFragment, reads the new bundle.
                contactActivity.contactsBundle = result;
                contactActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contactActivity.hasLoadedCollaber = true;
                        contactActivity.showContentFragment();
                    }
                });
            }
        }

        @Override
        protected void deliverResult(Object result) {
            onMembersLoaded((DataTypes.ContactsItemBundle) result);
        }

        protected DataTypes.ContactsItemBundle fetchAllMembers(Bundle params) {
            HashMap<String, Object> map = new HashMap<>();
            // Empty ids are left out of the request map.
            if (!TextUtils.isEmpty(contactActivity.itemTypedId)) {
                map.put("item_typed_id", contactActivity.itemTypedId);
            }
            return NetworkManager.initInstance(contactActivity.getHostActivity()).getAllContacts(map, true, contactActivity);
        }
    }
}

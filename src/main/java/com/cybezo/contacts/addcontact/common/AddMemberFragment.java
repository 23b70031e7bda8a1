/*
 * Shows the members picked so far (contacts, groups and departments) as a four-column grid,
 * followed by an add tile and a delete-toggle tile, and keeps the picked members in selectedUsers.
 * The list is loaded from saved state or arguments in onCreate, and onActivityResult merges the
 * picker's result (request code 3) into it. Each tile's remove icon takes a member out of it.
 * After each change the adapter is notified and, if set, the member-select listener gets the list.
 * MemberAddAdapter picks the tile kind for each position, and ItemViewHolder fills one freshly
 * inflated tile and ties its remove icon to the fragment's shared list. Tapping the add tile
 * passes the current contacts and other members to the add listener, or to
 * CybezoRedirector.startAddContacts when no listener is set.
 */
package com.cybezo.contacts.addcontact.common;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.contacts.addcontact.listener.OnAddMemberClickedListener;
import com.cybezo.contacts.addcontact.listener.OnContactsClickedListener;
import com.cybezo.contacts.addcontact.listener.OnMemberSelectListener;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.Contact;
import com.cybezo.model.Group;
import com.cybezo.model.User;
import com.cybezo.model.department.Department;
import com.cybezo.utils.AppDebug;
import com.cybezo.widget.view.GridViewNoScroller;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

/**
 * 通用的显示+1界面
 * 1.显示已经添加的成员
 * 2.显示+1按钮
 */
public class AddMemberFragment extends BaseFragment {
    /**
     * Shared by the adapter and every holder. It can be replaced by a new list object (onCreate,
     * onActivityResult), so readers always go through the fragment field instead of keeping their
     * own reference.
     */
    ArrayList<User> selectedUsers = new ArrayList<User>();
    /**
     * Flipped by the delete-toggle tile, cleared in onStop, and read back from the "isShowDelete"
     * saved-state key in onCreate.
     */
    boolean showDelete;//是否显示删除按钮
    MemberAddAdapter adapter;
    //点击加人
    private OnAddMemberClickedListener addMemberListener;
    //点击联系人
    OnContactsClickedListener contactsClickListener;
    //选人后回调
    OnMemberSelectListener memberSelectListener;
    /**
     * Read from the "editable" argument, defaulting to true. When false, the adapter shows only
     * member tiles, with no add or delete tile.
     */
    boolean editable = true;//能否编辑

    /**
     * Groups the result by type, not by selection order: contacts first, then groups, then
     * departments. A user of none of these types is left out. Example: selection [group g, contact
     * c] returns [c, g].
     */
    public ArrayList<User> getAllSelectedMembers() {
        ArrayList<User> members = new ArrayList<>();
        members.addAll(getContacts());
        members.addAll(getGroups());
        members.addAll(getDepartments());
        return members;
    }

    public void setOnAddMemberClickedListener(OnAddMemberClickedListener listener) {
        addMemberListener = listener;
    }

    public void setOnContactsClickedListener(OnContactsClickedListener listener) {
        contactsClickListener = listener;
    }

    public void setOnMemberSelectListener(OnMemberSelectListener listener) {
        this.memberSelectListener = listener;
    }

    /**
     * A registered listener replaces the default action entirely; the early return keeps the
     * redirector from also running.
     */
    protected void dispatchAddMembers(ArrayList<Contact> contact, ArrayList<User> shareMember) {
        if (addMemberListener != null) {
            addMemberListener.onAddMembers(contact, shareMember);
            return;
        }
        CybezoRedirector.startAddContacts(this, contact);
    }

    /**
     * Builds a new list by instanceof filtering, so adding to or removing from the returned list
     * does not change the selection.
     */
    public ArrayList<Contact> getContacts() {
        ArrayList<Contact> contacts = new ArrayList<>();
        for (User user : selectedUsers) {
            if (user instanceof Contact) {
                contacts.add((Contact) user);
            }
        }
        return contacts;
    }

    public ArrayList<Group> getGroups() {
        ArrayList<Group> groups = new ArrayList<>();
        for (User user : selectedUsers) {
            if (user instanceof Group) {
                groups.add((Group) user);
            }
        }
        return groups;
    }

    public ArrayList<Department> getDepartments() {
        ArrayList<Department> departments = new ArrayList<>();
        for (User user : selectedUsers) {
            if (user instanceof Department) {
                departments.add((Department) user);
            }
        }
        return departments;
    }

    /**
     * Ids come out in display order, and duplicates are kept.
     */
    public ArrayList<Long> getMemberIds() {
        ArrayList<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < selectedUsers.size(); i++) {
            ids.add(selectedUsers.get(i).getId());
        }
        return ids;
    }

    /**
     * Posted to the UI thread because the list and the adapter notify must change together on the
     * thread that draws the grid. Nothing happens once the fragment is detached.
     */
    public void clearMembers() {
        if (!isDetached()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectedUsers.clear();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected String getPageName() {
        return AddMemberFragment.class.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: 选人页面的请求码
        if (3 == requestCode && data != null) {
            AppDebug.debug("tester", "AddMemberFragment--onActivityResult");
            // The field now points to a new merged list. The adapter reads it through the
            // fragment, so a notify is enough to redraw, and the listener gets that same new list.
            selectedUsers = mergeSelectedUsers(data, selectedUsers);
            if (memberSelectListener != null) {
                memberSelectListener.onMemberSelected(selectedUsers);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Treats the picker result as the full new selection. Existing members missing from it are
     * dropped, the ones still present keep their order, and new ones are appended in contacts,
     * groups, departments order. Matching relies on User equality. Example: existing [A, B],
     * picker returns [B, C]; retainAll leaves [B], then C is appended, giving [B, C]. A missing
     * extra counts as empty, so a result with none of the three keys clears the selection. The
     * intent itself must not be null.
     */
    public static ArrayList<User> mergeSelectedUsers(Intent data, ArrayList<User> selectedUsers) {
        ArrayList<User> result = new ArrayList<>();
        if (selectedUsers != null) {
            result.addAll(selectedUsers);
        }
        ArrayList<User> contains = new ArrayList<>();
        if (data.hasExtra("Select_ContactsList")) {
            ArrayList<Contact> contacts = (ArrayList<Contact>) data.getSerializableExtra("Select_ContactsList");
            if (contacts != null) {
                contains.addAll(contacts);
            }
        }
        if (data.hasExtra("Select_GroupsList")) {
            ArrayList<Group> groups = (ArrayList<Group>) data.getSerializableExtra("Select_GroupsList");
            if (groups != null) {
                contains.addAll(groups);
            }
        }
        if (data.hasExtra("Select_DepartmentsList")) {
            ArrayList<Department> departments = (ArrayList<Department>) data.getSerializableExtra("Select_DepartmentsList");
            if (departments != null) {
                contains.addAll(departments);
            }
        }
        //防止其他页面选择了联系人您、本页面也没有删除
        result.retainAll(contains);
        // The contains check also drops duplicates that appear in more than one of the incoming
        // lists.
        for (int i = 0; i < contains.size(); i++) {
            User user = contains.get(i);
            if (!result.contains(user)) {
                result.add(user);
            }
        }
        return result;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state (key "Select_ContactsList") takes priority over arguments (key
        // "ContactsList"). Arguments are used only while the list is still empty, so a selection
        // held across recreation is not overwritten.
        if (savedInstanceState != null && savedInstanceState.containsKey("Select_ContactsList")) {
            selectedUsers = (ArrayList<User>) savedInstanceState.getSerializable("Select_ContactsList");
        } else if (getArguments() != null && getArguments().containsKey("ContactsList") && selectedUsers.size() == 0) {
            selectedUsers = (ArrayList<User>) getArguments().getSerializable("ContactsList");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("isShowDelete")) {
            showDelete = savedInstanceState.getBoolean("isShowDelete", false);
        }
        if (getArguments() != null) {
            editable = getArguments().getBoolean("editable", true);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridViewNoScroller gridView = new GridViewNoScroller(getActivity());
        gridView.setNumColumns(4);
        gridView.setVerticalSpacing((int) getResources().getDimension(R.dimen.add_reviewer_item_span));
        // A transparent selector hides the grid's press highlight on tiles.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position layout: 0 to size-1 are members, size is the add tile, and size+1 is
                // the delete toggle. With no members only position 0 exists, and it equals size,
                // so it opens the add flow. When not editable the count is just size, so only the
                // last branch can be reached.
                if (position == selectedUsers.size()) {
                    // 加人按钮
                    ArrayList<Contact> contact = new ArrayList<Contact>();
                    // Contacts go in one list and everything else (groups, departments) goes in
                    // the other, matching the two arguments of onAddMembers.
                    ArrayList<User> shareMember = new ArrayList<User>();
                    for (User user : selectedUsers) {
                        if (user instanceof Contact) {
                            contact.add((Contact) user);
                        } else {
                            shareMember.add(user);
                        }
                    }
                    dispatchAddMembers(contact, shareMember);
                } else if (position == selectedUsers.size() + 1) {
                    // 切换删除状态
                    showDelete = !showDelete;
                    // A full redraw is needed because each tile sets its remove icon's visibility
                    // only when bound.
                    adapter.notifyDataSetChanged();
                } else {
                    if (contactsClickListener != null) {
                        contactsClickListener.onContactClicked(selectedUsers.get(position));
                    }
                }
            }
        });
        adapter = new MemberAddAdapter(this);
        gridView.setAdapter(adapter);
        return gridView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen always exits delete mode. The isAdded check keeps the redraw from
        // running once the fragment is removed.
        showDelete = false;
        if (adapter != null && isAdded()) {
            adapter.notifyDataSetChanged();
        }
    }

    static class MemberAddAdapter extends BaseAdapter {

        final AddMemberFragment fragment;

        MemberAddAdapter(AddMemberFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
            // Editable: an empty list gives 1 cell (the add tile only), otherwise size+2. Example:
            // 3 members give 5 cells, with add at 3 and toggle at 4. Not editable: members only.
            if (fragment.editable) {
                return fragment.selectedUsers.size() == 0 ? 1 : fragment.selectedUsers.size() + 2;
            }
            return fragment.selectedUsers.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the member. Callers look members up in selectedUsers
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new view on every call and ignores convertView, so each tile gets a new
            // holder and a new remove listener.
            View itemView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.grid_item_member, null);
            ItemViewHolder itemViewHolder = new ItemViewHolder(fragment, itemView);
            // An empty list always shows the add tile here; getCount gives only one cell in that
            // case.
            if (fragment.selectedUsers.size() == 0) {
                itemViewHolder.showAddPlaceholder();
            } else {
                if (position == fragment.selectedUsers.size()) {
                    itemViewHolder.showAddPlaceholder();
                } else if (position == fragment.selectedUsers.size() + 1) {
                    itemViewHolder.showRemovePlaceholder();
                } else {
                    AppDebug.debug(fragment.getPageName(), " =========================>>>>>>>> update " + fragment.selectedUsers.get(position));
                    itemViewHolder.bind(fragment.selectedUsers.get(position));
                }
            }
            itemView.setTag(itemViewHolder);
            return itemView;
        }
    }


    /**
     * Used only as a holder for one grid tile; its RecyclerView base class just stores the item
     * view.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView iconView;
        private ImageView removeView;
        final AddMemberFragment fragment;
        User boundUser;

        public ItemViewHolder(AddMemberFragment fragment, View itemView) {
            super(itemView);
            this.fragment = fragment;
            nameView = (TextView) itemView.findViewById(R.id.name);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            removeView = (ImageView) itemView.findViewById(R.id.remove);
        }

        public void showRemovePlaceholder() {
            this.boundUser = null;
            iconView.setImageResource(R.drawable.review_contact_remove);
            nameView.setVisibility(View.INVISIBLE);
            removeView.setVisibility(View.GONE);
        }

        public void showAddPlaceholder() {
            this.boundUser = null;
            iconView.setImageResource(R.drawable.review_contact_add);
            nameView.setVisibility(View.INVISIBLE);
            removeView.setVisibility(View.GONE);
        }

        /**
         * Department is checked before Group. Only members that are neither get a remote avatar,
         * loaded by profile key and id over the default figure.
         */
        public void bind(User user) {
            this.boundUser = user;
            if (user instanceof Department) {
                iconView.setImageResource(R.drawable.default_department);
            } else if (user instanceof com.cybezo.model.Group) {
                iconView.setImageResource(R.drawable.default_group);
            } else {
                iconView.setImageResource(R.drawable.contacts_figure_default);
                ImageLoaderHelper.getInstance(fragment.getActivity()).displayAvatar(iconView, user.getProfile_pic_key(), user.getId());
            }
            nameView.setText(user.getName());
            nameView.setVisibility(View.VISIBLE);
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the first member equal to the one bound to this tile, then redraws
                    // and reports the shorter list.
                    fragment.selectedUsers.remove(boundUser);
                    fragment.adapter.notifyDataSetChanged();
                    if (fragment.memberSelectListener != null) {
                        fragment.memberSelectListener.onMemberSelected(fragment.selectedUsers);
                    }
                }
            });
            // Visibility is fixed at bind time, so toggling showDelete takes effect only after the
            // adapter redraws.
            if (fragment.showDelete) {
                removeView.setVisibility(View.VISIBLE);
            } else {
                removeView.setVisibility(View.GONE);
            }
        }
    }


}

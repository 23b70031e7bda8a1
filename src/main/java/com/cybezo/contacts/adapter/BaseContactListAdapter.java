/*
 * Base expandable-list adapter that groups contacts into letter sections and tracks which of them
 * are checked. Incoming users are copied into users. rebuildSortedList then loads the non-null
 * ones into a fresh AssortPinyinList and sorts its keys, so each key becomes a group and its
 * members become the children. Selection lives in selectedUsers keyed by id and is shared by the
 * checkbox listener, the set and toggle methods and the selection getters. Subclasses render child
 * rows and react through onSelectionChanged.
 */
package com.cybezo.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cybezo.contacts.assort.AssortPinyinList;
import com.cybezo.contacts.assort.LanguageComparator_Sort_CN;
import com.cybezo.model.Contact;
import com.cybezo.model.User;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表的基类适配器
 */
public abstract class  BaseContactListAdapter extends BaseExpandableListAdapter {

    protected ArrayList<User> users = new ArrayList<>();
    /**
     * The constructor may replace this with the caller's map, after which both sides read and
     * modify the same selection.
     */
    protected Map<Long, User> selectedUsers = new HashMap<>();
    protected LayoutInflater inflater;
    protected Context context;
    protected AssortPinyinList<Contact> sortedList = null;

    public BaseContactListAdapter(Context context) {
        this(context, null, null);
    }

    public BaseContactListAdapter(Context context, ArrayList<User> lists, Map<Long, User> seltedUsers) {
        if (lists != null) {
            users.clear();
            users.addAll(lists);
        }
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (seltedUsers != null) {
            this.selectedUsers = seltedUsers;
        }
        // Built here so group and child counts are valid before the list first asks for them.
        rebuildSortedList();
    }

    /**
     * Always replaces sortedList, so nothing from an earlier list remains; null entries are
     * skipped and keys are ordered by LanguageComparator_Sort_CN.
     */
    private void rebuildSortedList() {
        sortedList = new AssortPinyinList<Contact>();
        if (users != null) {
            for (User user : users) {
                if (user != null) {
                    sortedList.getList().add(user);
                }

            }

            sortedList.getList().sortKeys(new LanguageComparator_Sort_CN(context.getResources()));
        }
    }

    public User getUserAt(int groupPosition, int childPosition) {
        return sortedList.getList().getValue(groupPosition, childPosition);
    }

    public String getSortKey(int groupPosition) {
        // The header text is computed from child 0 of the section, so the section needs at least
        // one member.
        return ((AssortPinyinList) sortedList).getFirstLetter((User) sortedList.getList().getValue(groupPosition, 0));
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    /**
     * A null list keeps the current users but still rebuilds the sections and refreshes the view.
     */
    public void setContacts(ArrayList<? extends Contact> lists) {
        if (lists != null) {
            users.clear();
            users.addAll(lists);
        }
        rebuildSortedList();
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole selection; entries sharing an id collapse to the last one, and the list
     * must not be null.
     */
    public void setSelectedContacts(List<Contact> users) {
        selectedUsers.clear();
        for (int i = 0; i < users.size(); i++) {
            Contact user = users.get(i);
            selectedUsers.put(user.getId(), user);
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles like setUserSelected but neither refreshes the view nor calls onSelectionChanged.
     */
    public void setContactSelected(boolean selected, Contact contact) {
        long id = contact.getId();
        if (selected && !selectedUsers.containsKey(id)) {
            selectedUsers.put(id, contact);
        } else {
            selectedUsers.remove(id);
        }
    }

    protected void onSelectionChanged(boolean selected, User contact) {

    }

    /**
     * Expects each checkbox's tag to be its Contact; it updates selectedUsers and calls the hook
     * but does not refresh the list.
     */
    protected CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Contact tmp = (Contact) buttonView.getTag();
            if (isChecked) {
                selectedUsers.put(tmp.getId(), tmp);
            } else if (selectedUsers.containsKey(tmp.getId())) {
                selectedUsers.remove(tmp.getId());
            }
            onSelectionChanged(isChecked, tmp);
        }
    };

    public boolean isUserSelected(User user) {
        return (selectedUsers.containsKey(user.getId()));
    }

    /**
     * Returns a new list on each call, in the map's iteration order rather than display order.
     */
    public ArrayList<User> getSelectedUsers() {
        ArrayList<User> results = new ArrayList<>();
        results.addAll(selectedUsers.values());
        return results;
    }

    public void setUserSelected(boolean selected, User user) {
        long id = user.getId();
        // 已选中的联系人再次选中时会被取消选中
        if (selected && !selectedUsers.containsKey(id)) {
            selectedUsers.put(id, user);
        } else {
            selectedUsers.remove(id);
        }
        notifyDataSetChanged();
        // The hook receives the resulting state, not the requested one: selected=true on an id
        // already present removes it and reports false.
        onSelectionChanged(selectedUsers.containsKey(id), user);
    }

    public AssortPinyinList getSortedList(){
        return sortedList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getUserAt(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return sortedList.getList().getValueList(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sortedList.getList().getValueList(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return sortedList.getList().getKeyCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Inflates a new header view on each call and fills sort_key from getSortKey.
        final View finalView = inflater.inflate(R.layout.item_contact_group, null);
        ((TextView) finalView.findViewById(R.id.sort_key)).setText(getSortKey(groupPosition));
        return finalView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

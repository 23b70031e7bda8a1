/*
 * Base expandable-list adapter for groups, built the same way as the contact list. The groups list
 * is loaded into a fresh AssortPinyinList whose sorted keys become section headers and whose
 * members become children. Checked groups live in selectedGroups keyed by id. The checkbox
 * listener, setSelectedGroups and setGroupSelected update it, and isGroupSelected and
 * getSelectedGroups read it back. Subclasses draw child rows and react through onSelectionChanged.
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
import com.cybezo.model.Group;
import com.cybezo.model.User;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群组列表的基类适配器
 */
public abstract class  BaseGroupListSelectedAdapter extends BaseExpandableListAdapter {

    /**
     * Held by reference, not copied, so changes to the caller's list show up in the sections only
     * after a rebuild such as setGroups.
     */
    protected ArrayList<Group> groups;
    /**
     * The constructor may swap in the caller's map, sharing the selection with it.
     */
    protected Map<Long, Group> selectedGroups = new HashMap<>();
    protected LayoutInflater inflater;
    protected Context context;
    protected AssortPinyinList<Group> sortedList;

    public BaseGroupListSelectedAdapter(Context context) {
        this(context, null, null);
    }

    public BaseGroupListSelectedAdapter(Context context, ArrayList<Group> lists, Map<Long, Group> seltedUsers) {
        // A null list is allowed and yields an adapter with no sections.
        this.groups = lists;
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (seltedUsers != null) {
            this.selectedGroups = seltedUsers;
        }
        rebuildSortedList();
    }

    /**
     * Always creates a new section list; null groups are dropped, and keys are sorted with
     * LanguageComparator_Sort_CN only when groups is non-null.
     */
    private void rebuildSortedList() {
        sortedList = new AssortPinyinList<Group>();
        if (groups != null) {
            for (Group group : groups) {
                if(group != null){
                    sortedList.getList().add(group);
                }
            }

            sortedList.getList().sortKeys(new LanguageComparator_Sort_CN(context.getResources()));
        }
    }

    public Group getGroupAt(int groupPosition, int childPosition) {
        return sortedList.getList().getValue(groupPosition,childPosition);
    }

    public String getSortKey(int groupPosition) {
        // The section header text is derived from child 0 of the given section.
        return ((AssortPinyinList) sortedList).getFirstLetter((User)sortedList.getList().getValue(groupPosition,0));
    }

    public ArrayList<Group> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<Group> groups) {
            // Replaces the reference, then rebuilds and refreshes so the sections match the new
            // list.
            this.groups = groups;
        rebuildSortedList();
        this.notifyDataSetChanged();
    }

    /**
     * Clears and refills the selection; a later group with the same id overwrites an earlier one,
     * and a null list throws.
     */
    public void setSelectedGroups(List<Group> groups) {
        selectedGroups.clear();
        for(int i = 0 ; i < groups.size() ; i++){
            Group tmpGroup = groups.get(i);
            selectedGroups.put(tmpGroup.getId(), tmpGroup);
        }
        this.notifyDataSetChanged();
    }


    protected void onSelectionChanged(boolean selected, Group group) {

    }

    /**
     * Relies on each checkbox carrying its Group as its tag; it edits selectedGroups and fires the
     * hook without refreshing the list.
     */
    protected CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Group tmp = (Group) buttonView.getTag();
            if (isChecked) {
                selectedGroups.put(tmp.getId(), tmp);
            } else if (selectedGroups.containsKey(tmp.getId())) {
                selectedGroups.remove(tmp.getId());
            }
            onSelectionChanged(isChecked, tmp);
        }
    };

    public boolean isGroupSelected(Group group) {
        return (selectedGroups.containsKey(group.getId()));
    }

    /**
     * Returns a fresh snapshot on each call, ordered by the map's iteration rather than the
     * visible order.
     */
    public ArrayList<Group> getSelectedGroups() {
        ArrayList<Group> results = new ArrayList<Group>();
        results.addAll(selectedGroups.values());
        return results;
    }

    public void setGroupSelected(boolean selected, Group group) {
        long id = group.getId();
        // 已选中的群组再次选中时会被取消选中
        if (selected && !selectedGroups.containsKey(id)) {
            selectedGroups.put(id, group);
        } else {
            selectedGroups.remove(id);
        }
        this.notifyDataSetChanged();
        // Reports the state after the toggle, so both a deselect and a repeated select pass false.
        onSelectionChanged(selectedGroups.containsKey(id), group);
    }

    public AssortPinyinList getSortedList(){
        return sortedList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.getGroupAt(groupPosition, childPosition);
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
        // Section ids are their positions, just as getChildId uses the child position.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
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

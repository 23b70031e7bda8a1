package com.cybezo.contacts.addcontact.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.cybezo.contacts.adapter.BaseGroupListSelectedAdapter;
import com.cybezo.contacts.addcontact.listener.OnRequestSearchContentListener;
import com.cybezo.contacts.holder.ContactItemHolder;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Group;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.search.BaseSearchableAdapter;
import com.cybezo.search.CommonSearchFragment;
import com.cybezo.search.Interface.SelectedChangeListener;
import com.cybezo.search.WrapSearchableFragment;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

/**
 * Group picker: the enterprise's groups with check boxes, and a search over them. Groups carried
 * in "Select_GroupsList" start checked.
 */
public class GroupSearchableFragment extends WrapSearchableFragment<Group> {
    protected GroupListFragment listFragment;
    protected BaseSearchableAdapter<Group> adapter;
    protected OnRequestSearchContentListener searchContentListener;

    public void setSearchContentListener(OnRequestSearchContentListener searchContentListener) {
        this.searchContentListener = searchContentListener;
    }

    @Override
    protected BaseFragment createFragment(SelectedChangeListener<Group> selectedChangeListener) {
        // Kept so that onSelectionChanged can reach the list's adapter. The list sends its checks
        // to this fragment through getOwner(), not through selectedChangeListener.
        listFragment = new GroupListFragment();
        return listFragment;
    }

    @Override
    protected void setupSearchAdapter(CommonSearchFragment<Group> fragment, SelectedChangeListener<Group> selectedChangeListener) {
        // Built once and reused, so calling setupSearchAdapter again keeps the same adapter
        // instance and its state.
        if (adapter == null) {
            adapter = new BaseSearchableAdapter<Group>(getActivity(), true) {
                // Here "matches" means "is checked in this picker", and the result drives each
                // search row's check box.
                @Override
                protected boolean matchesFilter(Group group) {
                    return isSelected(group);
                }

                @Override
                public View getItemView(Group group, View convertView, int position) {
                    // A row is inflated only once; its holder is kept in the tag and reused when
                    // the view is recycled.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.contacts_item_checkable, null);
                        convertView.setTag(new ContactItemHolder(context, convertView));
                    }
                    ((ContactItemHolder) convertView.getTag()).bindUser(group, matchesFilter(group));
                    return convertView;
                }
            };
        }
        fragment.setAdapter(adapter);
    }

    @Override
    protected Group getItem(int position) {
        // Null until setupSearchAdapter has run.
        return adapter != null ? adapter.getItem(position) : null;
    }

    @Override
    protected void onSelectionChanged(boolean isSelect, Group group) {
        // Skips a state the list already shows, so a change that came from the list is not written
        // back to it.
        if (listFragment != null && listFragment.adapter != null && listFragment.adapter.isGroupSelected(group) != isSelect) {
            listFragment.adapter.setGroupSelected(isSelect, group);
        }
    }

    @Override
    public String getSearchHint() {
        return getString(R.string.select_group);
    }

    @Override
    public ArrayList<Group> searchContacts(String constraint) {
        // When detached, returns null, the same as a search that yields no bundle.
        if (getActivity() == null) {
            return null;
        }
        DataTypes.ContactsItemBundle bundle = NetworkManager.initInstance(getActivity()).searchGroupContacts(getSearchParams(), constraint, true, 1, new ExceptionHandleCallBack() {
            @Override
            public boolean handleException(NetworkException exception) {
                return false;
            }
        });
        return bundle != null ? bundle.groups : null;
    }

    /**
     * The group list shown under the search panel; checks go to the parent's selection.
     */
    public static class GroupListFragment extends BaseFragment {
        protected BaseGroupListSelectedAdapter adapter;
        private ExpandableListView listView;

        GroupSearchableFragment getOwner() {
            // Valid only while this fragment is nested in a GroupSearchableFragment; any other
            // parent fails the cast.
            return (GroupSearchableFragment) getParentFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            listView = new ExpandableListView(getActivity());
            listView.setGroupIndicator(null);
            // Rebuilt on every onCreateView, so the preselection from the intent is applied again
            // each time the view is created.
            adapter = new BaseGroupListSelectedAdapter(getActivity()) {
                @Override
                public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.contacts_item_checkable, null);
                        convertView.setTag(new ContactItemHolder(context, convertView));
                    }
                    ContactItemHolder holder = (ContactItemHolder) convertView.getTag();
                    Group group = getGroupAt(groupPosition, childPosition);
                    holder.bindUser(group, isGroupSelected(group));
                    // Set on every bind, including when a row is reused.
                    holder.setCheckedChangeListener(checkListener);
                    return convertView;
                }

                @Override
                protected void onSelectionChanged(boolean selected, Group group) {
                    // Sends the whole current selection to the parent, not only the group that
                    // changed.
                    getOwner().setSelectedItems(getSelectedGroups());
                }
            };
            // A missing extra means nothing is preselected. An extra of another type fails this
            // cast.
            ArrayList<Group> selected = (ArrayList<Group>) getActivity().getIntent().getSerializableExtra("Select_GroupsList");
            if (selected != null) {
                adapter.setSelectedGroups(selected);
            }
            listView.setAdapter(adapter);
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    Group group = adapter.getGroupAt(groupPosition, childPosition);
                    // Toggles the row. Returning true marks the click as handled.
                    adapter.setGroupSelected(!adapter.isGroupSelected(group), group);
                    return true;
                }
            });
            return listView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Runs before the load starts, so the parent already holds the preselected groups even
            // if the load returns nothing. onCreateView has built the adapter by this point.
            getOwner().setSelectedItems(adapter.getSelectedGroups());
            TaskBuilder.getInstance().startTask(new BaseProcessable() {
                @Override
                protected Object process(Bundle params) {
                    return NetworkManager.initInstance(getActivity()).getGroupContacts(getOwner().getSearchParams(), true, GroupListFragment.this);
                }

                @Override
                protected void deliverResult(Object result) {
                    // The fragment may have been detached while the request ran; in that case, or
                    // on a null result, the list stays as it is.
                    if (result != null && getActivity() != null) {
                        adapter.setGroups(((DataTypes.ContactsItemBundle) result).groups);
                        // Every section is opened, so all groups show without tapping the headers.
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }
                    }
                }
            });
        }

        @Override
        protected String getPageName() {
            return GroupListFragment.class.getSimpleName();
        }
    }
}

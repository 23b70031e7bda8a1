package com.cybezo.contacts.addcontact.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.contacts.adapter.ContatsListAdapter;
import com.cybezo.contacts.addcontact.listener.OnRequestSearchContentListener;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.User;
import com.cybezo.search.Interface.OnSelectedListUpdate;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

/**
 * Mention picker page: the members loadContacts returns, grouped by first letter, with a row on
 * top that mentions everyone. Checked members are reported to the selection listener.
 */
public abstract class MemberListFragment extends BaseFragment {
    protected ExpandableListView listView;
    protected ContatsListAdapter adapter;
    protected OnRequestSearchContentListener searchListener;
    protected OnSelectedListUpdate<Contact> selectedListUpdateListener;

    /**
     * Runs off the UI thread; an empty key loads every member.
     */
    protected abstract DataTypes.ContactsItemBundle loadContacts(String key);

    /**
     * Runs when the header row is tapped.
     */
    protected abstract void finishWithEveryone();

    public void setSearchListener(OnRequestSearchContentListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setSelectedListUpdateListener(OnSelectedListUpdate<Contact> listener) {
        this.selectedListUpdateListener = listener;
    }

    /**
     * A member checked or unchecked elsewhere (in the search results); nothing changes when the
     * row already shows that state.
     */
    public void onContactChecked(boolean isChecked, Contact contact) {
        // Ignored before onCreateView creates the adapter. A row already in the requested state is
        // left alone, so listeners are not told of a change that did not happen.
        if (adapter != null && adapter.isUserSelected(contact) != isChecked) {
            adapter.setUserSelected(isChecked, contact);
        }
    }

    /**
     * Called from onCreateView before setAdapter, which ListView needs for header views on older
     * Android versions. Subclasses can override this to supply their own label.
     */
    protected void addEveryoneHeader(String label) {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.contact_item, null);
        ((TextView) header.findViewById(R.id.contact_name)).setText(label);
        ((ImageView) header.findViewById(R.id.contact_img)).setImageResource(R.drawable.default_group);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithEveryone();
            }
        });
        listView.addHeaderView(header);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ExpandableListView(getActivity());
        listView.setGroupIndicator(null);
        // The null label is used only when a subclass does not override addEveryoneHeader.
        addEveryoneHeader(null);
        adapter = new ContatsListAdapter(getActivity(), R.layout.contacts_item_checkable) {
            @Override
            protected void onSelectionChanged(boolean selected, User contact) {
                // Every selected user is cast to Contact; a User that is not a Contact fails this
                // cast.
                ArrayList<Contact> contacts = new ArrayList<>();
                for (User user : getSelectedUsers()) {
                    contacts.add((Contact) user);
                }
                if (selectedListUpdateListener != null) {
                    selectedListUpdateListener.onSelectedListUpdate(contacts);
                }
                if (searchListener != null) {
                    // Receives true only while at least one member is checked.
                    searchListener.setSearchEnabled(contacts.size() > 0);
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                User user = adapter.getUserAt(groupPosition, childPosition);
                // Toggles the tapped member's check.
                adapter.setUserSelected(!adapter.isUserSelected(user), user);
                return true;
            }
        });
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TaskBuilder.getInstance().startTask(new BaseProcessable() {
            @Override
            protected Object process(Bundle params) {
                // Loads the member list once, when the activity is created.
                return loadContacts(null);
            }

            @Override
            protected void deliverResult(Object result) {
                // Dropped when the fragment has been detached or nothing came back.
                if (result != null && getActivity() != null) {
                    adapter.setContacts(((DataTypes.ContactsItemBundle) result).contacts);
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        listView.expandGroup(i);
                    }
                }
            }
        });
    }

    @Override
    protected String getPageName() {
        return MemberListFragment.class.getSimpleName();
    }
}

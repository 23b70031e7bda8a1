/*
 * Adds search on top of a member list for choosing whom to mention in collab or review mode.
 * createFragment picks the list implementation by mode, and the list's selection changes are
 * pushed into the wrapper through setSelectedItems. Checking or unchecking in search results goes
 * back to the list through onSelectionChanged and updateSelection. The search adapter's filter
 * tests whether the wrapper currently marks a contact as selected. onCreate copies group and
 * department availability from the "contact" argument into the activity intent, using the keys
 * AddDepartMemberFragment reads.
 */
package com.cybezo.contacts.addcontact.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cybezo.contacts.addcontact.listener.OnRequestSearchContentListener;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.search.CommonSearchFragment;
import com.cybezo.search.Interface.OnSelectedListUpdate;
import com.cybezo.search.Interface.SelectedChangeListener;
import com.cybezo.search.WrapSearchableFragment;
import com.cybezo.search.contact.SearchableContactAdapter;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

public class CollabAtMemberSearchableFragment extends WrapSearchableFragment {
    private DataTypes.ContactsItemBundle contactBundle;

    protected AtmemberContactAdapter adapter;
    protected MemberListFragment memberListFragment;
    protected OnRequestSearchContentListener searchContentListener;

    class AtmemberContactAdapter extends SearchableContactAdapter {
        final CollabAtMemberSearchableFragment fragment;

        public AtmemberContactAdapter(CollabAtMemberSearchableFragment fragment, Context context) {
            super(context, true);
            this.fragment = fragment;
        }

        @Override
        protected boolean matchesFilter(Contact contact) {
            // Asks the owning fragment whether this contact is currently selected.
            return fragment.isSelected(contact);
        }
    }

    @Override
    protected BaseFragment createFragment(SelectedChangeListener selectedChangeListener) {
        if (isCollabMode()) {
            memberListFragment = new CollabAtMemberListFragment();
        } else if (isReviewMode()) {
            memberListFragment = new ReviewDetailAtFragment();
        }
        // The search listener is passed on before the fragment is returned, so the list can query
        // the search text.
        memberListFragment.setSearchListener(searchContentListener);
        memberListFragment.setSelectedListUpdateListener(new OnSelectedListUpdate<Contact>() {
            @Override
            public void onSelectedListUpdate(ArrayList<Contact> contacts) {
                // Keeps the wrapper's selected items equal to the list's selection after each
                // change.
                setSelectedItems(contacts);
            }
        });
        return memberListFragment;
    }

    /**
     * Returns null until setupSearchAdapter has created the adapter.
     */
    protected Contact getContact(int position) {
        if (adapter != null) {
            return adapter.getItem(position);
        }
        return null;
    }

    @Override
    public String getSearchHint() {
        if (isCollabMode()) {
            return baseActivity.getString(R.string.search_collabers);
        } else if (isReviewMode()) {
            return baseActivity.getString(R.string.search_reviewers);
        }
        // Neither mode falls back to the colleague search hint.
        return baseActivity.getString(R.string.search_colleagues);
    }

    @Override
    public ArrayList<Contact> searchContacts(String key) {
        // Always requests page 1 with the wrapper's search parameters, and the handler returns
        // false. The method yields null when the bundle or its contact list is missing.
        DataTypes.ContactsItemBundle contacts = NetworkManager.initInstance(getActivity()).searchContacts(
                getSearchParams(), key, false, 1, new ExceptionHandleCallBack() {
                    @Override
                    public boolean handleException(NetworkException exception) {
                        return false;
                    }
                });
        if (contacts != null && contacts.contacts != null) {
            return contacts.contacts;
        }
        return null;
    }

    public void setSearchContentListener(OnRequestSearchContentListener searchContentListener) {
        this.searchContentListener = searchContentListener;
    }

    @Override
    protected void setupSearchAdapter(CommonSearchFragment searchFragment, SelectedChangeListener selectedChangeListener) {
        // The adapter is created once and then reused for every search fragment passed in.
        if (adapter == null) {
            adapter = new AtmemberContactAdapter(this, getActivity());
        }
        if (searchFragment != null) {
            searchFragment.setAdapter(adapter);
        }
    }

    protected void updateSelection(boolean isChecked, Contact contact) {
        if (memberListFragment != null) {
            memberListFragment.onContactChecked(isChecked, contact);
        }
    }

    @Override
    protected void onSelectionChanged(boolean asAdd, Object contact) {
        // The cast requires every selectable item here to be a Contact.
        updateSelection(asAdd, (Contact) contact);
    }

    @Override
    protected Object getItem(int pos) {
        return getContact(pos);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        Bundle bundle = this.getArguments();
        // Only runs when arguments exist. Each flag is true only when its list is present and
        // non-empty, and a missing "contact" bundle sets both to false.
        if (bundle != null) {
            contactBundle = (DataTypes.ContactsItemBundle) bundle.getSerializable("contact");
            intent.putExtra("shouldSelectGroup", contactBundle != null && contactBundle.groups != null && !contactBundle.groups.isEmpty());
            intent.putExtra("shouldSelectDepartment", contactBundle != null && contactBundle.departments != null && !contactBundle.departments.isEmpty());
        }
    }
}

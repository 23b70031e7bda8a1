package com.cybezo.contacts.addcontact.member;

import android.content.Context;

import com.cybezo.contacts.addcontact.listener.OnRequestSearchContentListener;
import com.cybezo.contacts.departmentlist.ContactDepartSwitcher;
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

/**
 * Member picker: the organisation browser with check boxes (from the user's root department,
 * without the user), and a search over all colleagues. Both share one selection.
 */
public class MemberSearchableFragment extends WrapSearchableFragment<Contact> {
    protected ContactDepartAtSwitcher switcher;
    protected SearchableContactAdapter adapter;
    protected OnRequestSearchContentListener searchContentListener;

    public void setSearchContentListener(OnRequestSearchContentListener searchContentListener) {
        this.searchContentListener = searchContentListener;
    }

    @Override
    protected BaseFragment createFragment(SelectedChangeListener<Contact> selectedChangeListener) {
        switcher = new ContactDepartAtSwitcher();
        // Checks start from the user's root department and leave out the user, as described for
        // this class.
        switcher.setArguments(ContactDepartSwitcher.buildArguments(null, false, true, true, null, null, null, null, null, null));
        // Checks made in the organisation browser become this fragment's selection.
        switcher.setSelectionListener(new OnSelectedListUpdate<Contact>() {
            @Override
            public void onSelectedListUpdate(ArrayList<Contact> selected) {
                // Replaces this fragment's selection with the browser's full checked list.
                setSelectedItems(selected);
            }
        });
        return switcher;
    }

    @Override
    protected void setupSearchAdapter(CommonSearchFragment<Contact> fragment, SelectedChangeListener<Contact> selectedChangeListener) {
        // Built once and reused across calls.
        if (adapter == null) {
            adapter = new SearchableContactAdapter(getActivity(), true) {
                @Override
                protected boolean matchesFilter(Contact contact) {
                    return isSelected(contact);
                }
            };
        }
        fragment.setAdapter(adapter);
    }

    @Override
    protected Contact getItem(int position) {
        // Null until setupSearchAdapter has run.
        return adapter != null ? adapter.getItem(position) : null;
    }

    @Override
    protected void onSelectionChanged(boolean isSelect, Contact contact) {
        // Mirrors a check made in the search results into the browser. Ignored before
        // createFragment has run.
        if (switcher != null) {
            switcher.updateSelection(isSelect, contact);
        }
    }

    @Override
    public String getSearchHint() {
        return getString(R.string.search_colleagues);
    }

    @Override
    public ArrayList<Contact> searchContacts(String constraint) {
        Context context = getActivity();
        // When detached, returns null, the same as a search that yields no bundle.
        if (context == null) {
            return null;
        }
        DataTypes.ContactsItemBundle bundle = NetworkManager.initInstance(context).searchContacts(getSearchParams(), constraint, true, 1, new ExceptionHandleCallBack() {
            @Override
            public boolean handleException(NetworkException exception) {
                return false;
            }
        });
        return bundle != null ? bundle.contacts : null;
    }
}

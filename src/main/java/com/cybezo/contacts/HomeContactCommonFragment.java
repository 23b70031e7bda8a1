/*
 * Supplies the all-contacts tab of the home contact screen. The cached path reads the full contact
 * list from LibraryService. The network path fetches every user contact, writes it to
 * LibraryService and returns it after filterOutSelf. Both paths set contactCount, which
 * removeContact then lowers by one.
 */
package com.cybezo.contacts;

import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;

import java.util.ArrayList;
import java.util.List;

/**
 * Home Common Contact Fragment, Manage All contacts
 */
public class HomeContactCommonFragment extends
        HomeContactBaseFragment {
    /**
     * Taken from the raw list before filterOutSelf, or from the server's contacts_count, so it can
     * differ from the number of rows shown.
     */
    private int contactCount = 0;

    @Override
    protected void removeContact(Contact contact) {
        contactCount--;
        super.removeContact(contact);
    }

    @Override
    protected ArrayList<Contact> loadCachedContacts() {
        ArrayList<Contact> list = LibraryService.getInstance(context).getContacts();
        if (list != null && list.size() > 0) {
            contactCount = list.size();
            return filterOutSelf(list);
        }
        // An empty or missing cache resets the count to zero and returns null.
        contactCount = 0;
        return null;
    }

    @Override
    protected ArrayList<Contact> loadNetworkContacts() {
        DataTypes.ContactsItemBundle contacts = NetworkManager.initInstance(getActivity())
                .getAllUserContacts(false, this);
        // On a null response the previous count is kept and null is returned.
        if (contacts != null)
            contactCount = contacts.contacts_count;
        if (contacts != null && contacts.contacts != null) {
            LibraryService.getInstance(getActivity()).saveContactList(contacts.contacts);
        }
        if (contacts != null && contacts.contacts != null) {
            LibraryService.getInstance(getActivity()).saveContacts((List) contacts.contacts);
        }
        return contacts != null ? filterOutSelf(contacts.contacts) : null;
    }

    @Override
    protected String getCountText() {
        return null;
    }

    @Override
    protected String getListKey() {
        return null;
    }
}

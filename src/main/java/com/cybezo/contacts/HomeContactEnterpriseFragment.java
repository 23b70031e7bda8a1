/*
 * Supplies the flagged-contacts tab. Cached contacts come from ContactService.getFlaggedContacts.
 * A successful getUserMarkedList response replaces the stored flags and is returned through
 * filterOutSelf.
 */
package com.cybezo.contacts;


import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.service.ContactService;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

/**
 * Home Enterprise Contact Fragment, Manage flagged contacts
 */
public class HomeContactEnterpriseFragment extends HomeContactBaseFragment {

    @Override
    protected ArrayList<Contact> loadCachedContacts() {
        return filterOutSelf(ContactService.getInstance(context).getFlaggedContacts());
    }

    @Override
    protected ArrayList<Contact> loadNetworkContacts() {
        DataTypes.UserMarkedListResponse response = NetworkManager.initInstance(context).getUserMarkedList(this);
        if(response != null && response.success){
            ContactService contactService = ContactService.getInstance(context);
            // Flags are cleared before the response users are saved; a null or unsuccessful
            // response leaves storage untouched and returns null.
            contactService.clearFlags();
            contactService.saveContacts(response.users);
            return filterOutSelf(response.users);
        }
        return null;
    }

    @Override
    protected String getCountText() {
        // Unlike the all-contacts tab, both text getters here return string resources.
        return context.getString(R.string.home_contact_marked_tip);
    }

    @Override
    protected String getListKey() {
        return context.getString(R.string.my_favorite);
    }
}

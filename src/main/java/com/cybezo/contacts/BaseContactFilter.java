/*
 * Android list filter that turns typed text into a remote contact search. performFiltering passes
 * the constraint and the page size from getPageSize to searchContacts. searchContacts lowercases
 * the query and asks NetworkManager, built from the activity given to the constructor, for a
 * bundle of matches. It then fills FilterResults with that bundle and a count. Subclasses change
 * how many results are requested by overriding getPageSize.
 */
package com.cybezo.contacts;

import android.text.TextUtils;
import android.widget.Filter;

import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;

public abstract class BaseContactFilter extends Filter {
    /**
     * Default page size of one result. Subclasses override this to fetch more per search.
     */
    protected int getPageSize() {
        return 1;
    }

    protected FilterResults searchContacts(CharSequence constraint, int pageSize) {
        FilterResults filterResults = new FilterResults();
        // An empty or null constraint skips the network call and returns FilterResults with its
        // default null values and zero count.
        if (!TextUtils.isEmpty(constraint)) {
            DataTypes.ContactsItemBundle contactsItemBundle = null;
            String query = constraint.toString().toLowerCase();
            if (!TextUtils.isEmpty(query)) {
                NetworkManager networkManager = NetworkManager.initInstance(activity);
                // The error callback returns false for every NetworkException; contactsItemBundle
                // stays null if the call yields no bundle, which the count logic below handles.
                contactsItemBundle = networkManager.searchContacts(null, query, false, pageSize, new ExceptionHandleCallBack() {
                    @Override
                    public boolean handleException(NetworkException e) {
                        return false;
                    }
                });
            }
            filterResults.values = contactsItemBundle;
            if (contactsItemBundle != null) {
                // Prefers the size of the returned contact list, for example 3 for three contacts.
                // It falls back to the server's contacts_count when the list itself is null.
                filterResults.count = contactsItemBundle.contacts != null ? contactsItemBundle.contacts.size() : contactsItemBundle.contacts_count;
            } else {
                filterResults.count = 0;
            }
        }
        return filterResults;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        return searchContacts(constraint, getPageSize());
    }

    private BaseActivity activity;

    public BaseContactFilter(BaseActivity activity) {
        this.activity = activity;
    }
}

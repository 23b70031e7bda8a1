/*
 * Abstract contact adapter for searchable lists. Each row is inflated from contacts_item_checkable
 * and keeps a ContactItemHolder in its tag. The holder is bound with the contact and whether it
 * matches the filter, and the check mark is shown only when the adapter is selectable.
 */
package com.cybezo.search.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.contacts.holder.ContactItemHolder;
import com.cybezo.model.Contact;
import com.cybezo.search.BaseSearchableAdapter;
import com.cybezo.zsyp.R;

public abstract class SearchableContactAdapter extends BaseSearchableAdapter<Contact> {

    public SearchableContactAdapter(Context context, boolean selectable) {
        super(context, selectable);
    }

    @Override
    public View getItemView(Contact contact, View convertView, int position) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contacts_item_checkable, null);
        }
        // The holder is created once per row view and reused from its tag whenever the view is
        // recycled.
        if (convertView.getTag() == null) {
            convertView.setTag(new ContactItemHolder(context, convertView));
        }
        ContactItemHolder holder = (ContactItemHolder) convertView.getTag();
        holder.bindUser(contact,matchesFilter(contact));
        holder.setCheckVisible(selectable);
        return convertView;
    }
}

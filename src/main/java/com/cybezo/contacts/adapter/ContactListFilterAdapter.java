/*
 * Flat list adapter for contact search results. The list is filled through setContacts or
 * appendContacts, and getFilter hands out the BaseContactFilter given to the constructor. Each row
 * is a contact_item view bound through a ContactItemHolder, with its checked state always off.
 */
package com.cybezo.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.cybezo.contacts.BaseContactFilter;
import com.cybezo.contacts.holder.ContactItemHolder;
import com.cybezo.model.Contact;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

/**
 * 搜索后的联系人列表的适配器
 */
public class ContactListFilterAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater inflater;
    /**
     * Never null, since it is created here and is only cleared or appended to.
     */
    private ArrayList<Contact> contacts = new ArrayList<>();
    private BaseContactFilter filter;
    private Context context;

    public ContactListFilterAdapter(Context context, BaseContactFilter filter) {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.filter = filter;
    }

    @Override
    public int getCount() {
        return (contacts == null) ? 0 : contacts.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.contact_item, null);

        // Creates the holder once per row view and reuses it when the view is recycled.
        if (convertView.getTag() == null)
            convertView.setTag(new ContactItemHolder(context, convertView));
        ((ContactItemHolder) convertView.getTag()).bindUser(contacts.get(position), false);
        return convertView;
    }

    //设置联系人列表
    public void setContacts(ArrayList<Contact> lists) {
        contacts.clear();
        // A null or empty argument leaves the list empty after the clear.
        if (lists != null && lists.size() > 0) {
            contacts.addAll(lists);
        }
        notifyDataSetChanged();
    }

    //添加联系人列表
    public void appendContacts(ArrayList<Contact> lists) {
        // A null or empty argument adds nothing but still triggers a refresh.
        if (lists != null && lists.size() > 0) {
            contacts.addAll(lists);
        }
        notifyDataSetChanged();
    }


}

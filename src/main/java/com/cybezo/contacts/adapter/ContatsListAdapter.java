/*
 * Concrete contact list adapter whose child rows use a layout resource id supplied by the caller.
 * Each child row gets a ContactItemHolder stored in its view tag. It is bound to the contact at
 * that section and position, with its checked state read from selectedUsers, and is given the
 * shared checkListener.
 */
package com.cybezo.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.contacts.holder.ContactItemHolder;
import com.cybezo.model.Contact;
import com.cybezo.model.User;

import java.util.ArrayList;
import java.util.Map;

/**
 * 联系人适配器 <p>
 * 功能: 用于指定自定义布局的联系人列表的适配
 */
public class ContatsListAdapter extends BaseContactListAdapter {

    private int layoutResId;

    public ContatsListAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null, null);
    }

    public ContatsListAdapter(Context context, int layoutResId, ArrayList<User> lists, Map<Long, User> seltedUsers) {
        super(context, lists, seltedUsers);
        this.layoutResId = layoutResId;
    }

    /**
     * Uses the existing tag as the holder by a direct cast; GroupContactAdapter overrides this for
     * views tagged with other types.
     */
    protected ContactItemHolder getHolder(View convertView) {
        ContactItemHolder holder = null;
        if (convertView.getTag() == null) {
            holder = new ContactItemHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactItemHolder) convertView.getTag();
        }
        return holder;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Only new rows are inflated from layoutResId; recycled views keep their layout.
            convertView = inflater.inflate(layoutResId, null);
        }

        ContactItemHolder holder = getHolder(convertView);

        Contact contact = sortedList.getList().getValue(groupPosition, childPosition);
        holder.bindUser(contact, selectedUsers.containsKey(contact.getId()));
        holder.setCheckedChangeListener(checkListener);
        return convertView;
    }

}

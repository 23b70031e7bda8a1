/*
 * Contact list adapter that differs from its parent only in how it obtains row holders.
 */
package com.cybezo.contacts.adapter;

import android.content.Context;
import android.view.View;

import com.cybezo.contacts.holder.ContactItemHolder;

/**
 * 联系人适配器 <p/>
 * 功能: 仅在 tag 为 ContactItemHolder 时复用，否则重新创建 holder
 */
public class GroupContactAdapter extends ContatsListAdapter {

    public GroupContactAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    protected ContactItemHolder getHolder(View convertView) {
        ContactItemHolder holder = null;
        // A tag of any other type is replaced rather than cast, which avoids the
        // ClassCastException the parent's direct cast would throw.
        if (convertView.getTag() == null || !(convertView.getTag() instanceof ContactItemHolder)) {
            holder = new ContactItemHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactItemHolder) convertView.getTag();
        }
        return holder;
    }

}

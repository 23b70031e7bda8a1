/*
 * Adapts the shared contact row holder to department lists. It picks the row click behaviour from
 * the adapter's checkable mode, adds name suffixes to the row of the adapter's current user, and
 * enables selection per contact. Click wiring is fixed in the constructor, while bind and
 * bindNameSuffix read adapter state on every bind.
 */
package com.cybezo.contacts.departmentlist;

import android.content.Context;
import android.view.View;

import com.cybezo.contacts.holder.ContactItemHolder;
import com.cybezo.model.Contact;
import com.cybezo.model.User;
import com.cybezo.widget.view.SuffixTextView;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.List;

class DepartmentContactHolder extends ContactItemHolder {
    int position;
    final DepartmentContactListAdapter adapter;

    /**
     * The listeners are chosen once per row view, so the adapter's contact selected listener must
     * already be set when rows are first created; recycled rows keep the mode they were built
     * with.
     */
    public DepartmentContactHolder(DepartmentContactListAdapter adapter, Context context, View item) {
        super(context, item);
        this.adapter = adapter;
        if (checkBox != null) {
            checkBox.setVisibility(adapter.checkable ? View.VISIBLE : View.GONE);
        }
        if (adapter.checkable && adapter.contactSelectedListener != null) {
            item.setOnClickListener(new ContactRowClickListener(this, adapter));
            setCheckedChangeListener(new CheckedChangeListener(this, adapter, item));
            setImageClickListener(new ContactImageClickListener(this, adapter, item));
        } else {
            item.setOnClickListener(new ContactClickListener(this,adapter));
        }
    }

    @Override
    public void bindNameSuffix(User user) {
        // The rows are matched by getId rather than by object identity.
        if (adapter.currentUser != null && this.user != null && adapter.currentUser.getId() == this.user.getId()) {
            if (nameView != null) {
                nameView.setVisibility(View.VISIBLE);
                List<SuffixTextView.Suffix> suffixes = new ArrayList<>();
                suffixes.add(new SuffixTextView.Suffix(context.getString(R.string.department_manager_with_bracket), context.getResources().getColor(R.color.text_contact_grey)));
                if (user instanceof Contact && !((Contact) user).isIs_active()) {
                    suffixes.add(new SuffixTextView.Suffix(context.getString(R.string.not_active_with_bracket), context.getResources().getColor(R.color.text_contact_grey)));
                }
                // setTextWithSuffix takes an array, so the list is converted; it holds one suffix
                // for an active contact and two for an inactive one.
                SuffixTextView.Suffix[] suffixArray = new SuffixTextView.Suffix[suffixes.size()];
                suffixes.toArray(suffixArray);
                nameView.setTextWithSuffix(user.getName(), "...", suffixArray);
            }
        } else {
            super.bindNameSuffix(user);
        }
    }

    public void bind(Contact contact, int position) {
        this.position = position;
        // The flag is true only when the list is checkable, a selected listener is set and that
        // listener's canSelect accepts this contact.
        bindUser(contact, adapter.checkable && adapter.contactSelectedListener != null && adapter.contactSelectedListener.canSelect(contact));
    }
}

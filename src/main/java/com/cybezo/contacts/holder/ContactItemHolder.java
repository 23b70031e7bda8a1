/*
 * Finds a row's views once, then rebinds them for each user: the avatar by kind of user, the name
 * with grey suffixes, and the check state. Any of the three views can be missing from a row's
 * layout, so every method checks for null before using it.
 */
package com.cybezo.contacts.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.model.Contact;
import com.cybezo.model.Group;
import com.cybezo.model.GroupContact;
import com.cybezo.model.User;
import com.cybezo.model.department.Department;
import com.cybezo.widget.view.SuffixTextView;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

/**
 * One contact row (contact_img, contact_name and, in checkable rows, group_check). The bound user
 * is kept in user, and the check box carries it as its tag for the adapters' check listeners.
 */
public class ContactItemHolder {
    public User user;
    protected Context context;
    protected ImageView imageView;
    protected SuffixTextView nameView;
    public CheckBox checkBox;
    /**
     * Kept so bindUser can attach it again after setting the check state.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public ContactItemHolder(Context context, View item) {
        this.context = context;
        imageView = (ImageView) item.findViewById(R.id.contact_img);
        nameView = (SuffixTextView) item.findViewById(R.id.contact_name);
        checkBox = (CheckBox) item.findViewById(R.id.group_check);
    }

    /**
     * The check state is set with the listener detached, so binding a row reports no selection.
     */
    public void bindUser(User user, boolean checked) {
        this.user = user;
        if (imageView != null) {
            // Department and Group are checked before the default case, so they always show their
            // fixed icons and never load an avatar.
            if (user instanceof Department) {
                imageView.setImageResource(R.drawable.default_department);
            } else if (user instanceof Group) {
                imageView.setImageResource(R.drawable.default_group);
            } else {
                // The default figure is set first, so a user without a picture key never keeps an
                // earlier image. With a key, the avatar loaded for that id replaces it.
                imageView.setImageResource(R.drawable.contacts_figure_default);
                if (user.getProfile_pic_key() != null)
                    ImageLoaderHelper.getInstance(context).displayAvatar(imageView, user.getProfile_pic_key(), user.getId());
            }
        }
        bindNameSuffix(user);
        if (checkBox != null) {
            checkBox.setTag(user);
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checked);
            checkBox.setOnCheckedChangeListener(checkedChangeListener);
        }
    }

    /**
     * The name, followed by grey marks for a member who has not accepted the group and for an
     * inactive contact.
     */
    public void bindNameSuffix(User user) {
        if (nameView == null) {
            return;
        }
        ArrayList<SuffixTextView.Suffix> suffixes = new ArrayList<>();
        int grey = context.getResources().getColor(R.color.text_contact_grey);
        // Both marks can apply, in this order: "not accepted" first, then "not active".
        if (user instanceof GroupContact && !((GroupContact) user).is_group_accepted()) {
            suffixes.add(new SuffixTextView.Suffix(context.getString(R.string.not_accepted_with_bracket), grey));
        }
        if (user instanceof Contact && !((Contact) user).isIs_active()) {
            suffixes.add(new SuffixTextView.Suffix(context.getString(R.string.not_active_with_bracket), grey));
        }
        nameView.setTextWithSuffix(user.getName(), "...", suffixes.toArray(new SuffixTextView.Suffix[suffixes.size()]));
    }

    public void setCheckVisible(boolean visible) {
        if (checkBox != null) {
            // GONE rather than INVISIBLE, so a hidden box takes no room in the row.
            checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Stored for later binds and attached now, so a row that is already bound reports changes
        // at once.
        checkedChangeListener = listener;
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(listener);
        }
    }

    public void setImageClickListener(View.OnClickListener listener) {
        if (imageView != null) {
            imageView.setOnClickListener(listener);
        }
    }

    /**
     * A tap on a contact or department row, with the row's position.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int position);
    }

    /**
     * A row checked (asAdd) or unchecked; canSelect tells whether a row is shown checked.
     */
    public interface OnItemSelectedListener<T> {
        void onItemSelected(View view, T item, int position, boolean asAdd);

        boolean canSelect(T item);
    }
}

/*
 * Backs a contacts list that can show a block of departments above the people. With at least one
 * department the rows run header, departments, divider, then contacts; with none they are only the
 * contacts. getCount, getItem, getItemViewType and indexOfContact all derive a row's kind from
 * departments.size() with the same offsets, and getView inflates or recycles one of four layouts
 * per kind. Department rows are drawn by the inner DepartItemHolder, which compares each
 * department with currentDepartment, and contact rows are drawn by ContactItemHolder.
 */
package com.cybezo.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.anim.SimpleAnimationListener;
import com.cybezo.contacts.holder.ContactItemHolder;
import com.cybezo.model.Contact;
import com.cybezo.model.department.Department;
import com.cybezo.zsyp.R;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;

/**
 * 通讯录适配器(包括公司部门和个人)
 */
public class HomeContactListAdapter extends BaseAdapter {
    /**
     * The adapter keeps its own lists: constructors and setters copy elements in with addAll, so
     * later changes to a caller's list are not seen here.
     */
    protected ArrayList<Contact> contacts = new ArrayList<>();
    protected ArrayList<Department> departments = new ArrayList<>();
    Department currentDepartment;

    protected LayoutInflater inflater;
    /**
     * Label of the divider row between departments and contacts, which exists only while
     * departments is non-empty.
     */
    private String dividerTitle;
    private Context context;

    public HomeContactListAdapter(Context context) {
        this(context, null);
    }

    public HomeContactListAdapter(Context context, ArrayList<Contact> contacts) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (contacts != null && contacts.size() > 0) {
            this.contacts.addAll(contacts);
        }
    }

    /**
     * With a row view, removal waits for the animation to end so the row stays on screen while it
     * animates out. With a null view the contact is removed at once. In both cases endRunnable
     * runs after notifyDataSetChanged.
     */
    public void removeContactAnimated(View contactView, final Contact contact, final Runnable endRunnable) {
        if (contactView != null) {
            CybezoAnimationUtils.animateRemove(context, contactView, new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeContact(contact);
                    endRunnable.run();
                }
            });
        } else {
            removeContact(contact);
            endRunnable.run();
        }
    }

    public void removeContact(Contact contact) {
        contacts.remove(contact);
        notifyDataSetChanged();
    }

    /**
     * Neither this nor setContacts calls notifyDataSetChanged, so the list shows the new data only
     * after that is called.
     */
    public void setDepartments(ArrayList<Department> departs, Department me) {
        departments.clear();
        this.currentDepartment = me;
        if (departs != null && departs.size() > 0) {
            departments.addAll(departs);
        }
    }

    public void setContacts(ArrayList<Contact> source, String title) {
        contacts.clear();
        this.dividerTitle = title;
        if (source != null && source.size() > 0) {
            contacts.addAll(source);
        }
    }

    /**
     * Maps a contact's index in contacts to its row, skipping the header, departments and divider.
     * Example: with 2 departments, the contact at index 0 is row 0 + 2 + 2 = 4.
     */
    public int indexOfContact(Contact contact) {
        int count = departments.size();
        int index = contacts.indexOf(contact);
        if (count > 0) {
            index += 2 + count;
        }
        return index;
    }

    @Override
    public int getCount() {
        // The two extra rows, header and divider, are added only when departments exist. Example:
        // 2 departments and 3 contacts give 3 + 2 + 2 = 7 rows.
        int count = departments.size();
        int totalCount = contacts.size();
        if (count > 0) {
            totalCount += 2 + count;
        }
        return totalCount;
    }

    @Override
    public Object getItem(int position) {
        int count = departments.size();
        if (count > 0) {
            // Rows 1..count map to departments.get(position - 1). Row 0 (the header) and row count
            // + 1 (the divider) fall through and return null.
            if (position > 0 && position <= count) {
                return departments.get(position - 1);
            } else if (position > (1 + count)) {
                return contacts.get(position - 2 - count);
            }
            return null;
        } else {
            return contacts.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The count must cover every value getItemViewType returns (0 to 3), so that the list view
     * recycles views separately per type.
     */
    @Override
    public int getViewTypeCount() {
        // 0=部门标题,1=部门内容 ,2=分割标题,3=联系人
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Defaults to 3 (contact), so with no departments every row is a contact. Example: with 2
        // departments, row 0 is type 0, rows 1–2 are type 1, row 3 is type 2 and rows 4+ are type
        // 3.
        int type = 3;
        int count = departments.size();
        if (count > 0) {
            if (position == 0) {
                type = 0;
            } else if (position > 0 && position <= count) {
                type = 1;
            } else if (position == 1 + count) {
                type = 2;
            }
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object obj = getItem(position);
        Object tag = convertView != null ? convertView.getTag() : null;
        int type = getItemViewType(position);
        // Header and divider rows carry no data, so getItem must return null for them. The header
        // layout is static and is reused as it is.
        if (type == 0 && obj == null) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.home_contact_department_title, null);
            }
        } else if (type == 1 && obj instanceof Department) {
            // A recycled view with a missing or different holder is replaced by a fresh inflation,
            // so a holder always matches its layout. Contact rows follow the same rule.
            if (tag == null || !(tag instanceof DepartItemHolder)) {
                convertView = inflater.inflate(R.layout.contact_company_item, null);
                tag = new DepartItemHolder(convertView);
                convertView.setTag(tag);
            }
            DepartItemHolder holder = (DepartItemHolder) tag;
            holder.bind((Department) obj);
        } else if (type == 2 && obj == null) {
            //分割模块
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.home_contact_divider_content, null);
            }
            // This view keeps no holder, so the label is looked up on every bind and refreshed
            // from dividerTitle.
            TextView lableView = (TextView) convertView.findViewById(R.id.tv_contact_type);
            if (lableView != null) {
                lableView.setText(dividerTitle);
            }
        } else if (type == 3 && obj instanceof Contact) {
            if (tag == null || !(tag instanceof ContactItemHolder)) {
                convertView = inflater.inflate(R.layout.contact_item_with_tag_divider, null);
                tag = new ContactItemHolder(context, convertView);
                convertView.setTag(tag);
            }
            ((ContactItemHolder) tag).bindUser((Contact) obj, false);
        }
        return convertView;
    }

    /**
     * Non-static so that bind can read the adapter's currentDepartment. One holder is created per
     * inflated department row and stored as its view tag.
     */
    public class DepartItemHolder {
        public Department department;
        private View dividerView;
        private TextView nameView;
        private ImageView companyIconView, departIconView;
        private TextView tagView;

        public DepartItemHolder(View view) {
            if (view != null) {
                nameView = (TextView) view.findViewById(R.id.depart_name);
                companyIconView = (ImageView) view.findViewById(R.id.company_icon);
                departIconView = (ImageView) view.findViewById(R.id.depart_icon);
                tagView = (TextView) view.findViewById(R.id.depart_tag);
                dividerView = view.findViewById(R.id.divider);
            }
        }

        public void bind(Department department) {
            this.department = department;
            if (department != null) {
                // Equal names select the enterprise style: the plain name ellipsized at the end,
                // the company icon, the enterprise tag and no divider. Any other department shows
                // getPathByCondition built with currentDepartment's name and "-", ellipsized in
                // the middle so both ends stay visible, with the department icon, the
                // my-department tag and a divider. currentDepartment must be set before binding.
                if (department.getName().equals(currentDepartment.getName())) {
                    nameView.setText(department.getName());
                    nameView.setEllipsize(TextUtils.TruncateAt.END);

                    departIconView.setVisibility(View.GONE);
                    companyIconView.setVisibility(View.VISIBLE);

                    tagView.setText(R.string.enterprise);
                    dividerView.setVisibility(View.GONE);
                } else {
                    nameView.setText(department.getPathByCondition(currentDepartment.getName(), false
                            , true, "-"));
                    nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);

                    departIconView.setVisibility(View.VISIBLE);
                    companyIconView.setVisibility(View.GONE);

                    tagView.setText(R.string.my_department);
                    dividerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}

/*
 * Backs a list that shows a department's child departments, then a single divider row, then its
 * contacts. Departments and contacts sit in two lists filled through setDepartments and
 * setContacts. getCount, getItem and getItemViewType all map positions onto them by the same rule,
 * and getView builds or reuses rows, storing their holders as view tags. The holders and listeners
 * in this package read the package-private fields directly, most of them at bind or click time.
 */
package com.cybezo.contacts.departmentlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cybezo.contacts.holder.ContactItemHolder;
import com.cybezo.model.Contact;
import com.cybezo.model.User;
import com.cybezo.model.department.Department;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

public class DepartmentContactListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<Department> departments = new ArrayList<>();
    private ArrayList<Contact> contacts = new ArrayList<>();
    private Context context;
    /**
     * Set by setContacts. The contact holder compares each row's user id with it to choose name
     * suffixes.
     */
    User currentUser;
    /**
     * Given in the constructor. It picks the contact row layout and decides whether rows toggle a
     * checkbox or fire the click listener.
     */
    boolean checkable;
    ContactItemHolder.OnItemClickListener<Contact> contactClickListener;
    ContactItemHolder.OnItemClickListener<Department> departmentClickListener;
    ContactItemHolder.OnItemSelectedListener<Contact> contactSelectedListener;

    public DepartmentContactListAdapter(Context context, boolean checkable) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.checkable = checkable;
    }


    public void setContactClickListener(ContactItemHolder.OnItemClickListener<Contact> contactClickListener) {
        this.contactClickListener = contactClickListener;
    }

    public void setContactSelectedListener(ContactItemHolder.OnItemSelectedListener<Contact> contactSelectedListener) {
        this.contactSelectedListener = contactSelectedListener;
    }

    /**
     * Removes by equals, so only the first matching entry goes; an unknown contact leaves the list
     * unchanged but still triggers a refresh.
     */
    public void removeContact(Contact contact){
        contacts.remove(contact);
        notifyDataSetChanged();
    }

    public void setDepartments(ArrayList<Department> departments) {
        this.departments.clear();
        if (departments != null) {
            this.departments.addAll(departments);
        }
        notifyDataSetChanged();
    }

    public void setContacts(ArrayList<Contact> contacts, User currentUser) {
        this.contacts.clear();
        // The items are copied into the adapter's own list; a null or empty argument leaves no
        // contacts.
        if (contacts != null && contacts.size() > 0) {
            this.contacts.addAll(contacts);
        }
        this.currentUser = currentUser;
        notifyDataSetChanged();
    }

    public void setDepartmentClickListener(ContactItemHolder.OnItemClickListener<Department> departmentClickListener) {
        this.departmentClickListener = departmentClickListener;
    }

    @Override
    public int getCount() {
        int departmentCount = departments.size();
        // The divider row exists only when there are departments. With 2 departments and 3
        // contacts the count is 2 + 3 + 1 = 6; with no departments it is just the 3 contacts.
        return departmentCount > 0 ? departmentCount + contacts.size() + 1 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        int departmentCount = departments.size();
        if (departmentCount > 0) {
            if (position < departmentCount) {
                return departments.get(position);
            } else if (position == departmentCount) {
                return null;
            } else {
                // Skips the departments and the divider. In the 2-and-3 example, position 4 maps
                // to contacts index 4 - 3 = 1.
                return contacts.get(position - (departmentCount + 1));
            }
        }
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three types returned below: 0 for a department, 1 for the divider, 2 for
        // a contact.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int departmentCount = departments.size();
        if (departmentCount > 0) {
            if (position < departmentCount) {
                return 0;
            } else if (position == departmentCount) {
                return 1;
            } else {
                return 2;
            }
        }
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        Object item = getItem(position);
        if (type == 0 && item instanceof Department) {
            View rtnView = convertView;
            if (rtnView == null) {
                // The list hands back recycled views of the same type only, so a reused view here
                // already carries a DepartItemHolder tag.
                rtnView = inflater.inflate(R.layout.depart_list_item, null);
            }
            DepartItemHolder holder;
            if (rtnView.getTag() == null) {
                holder = new DepartItemHolder(this, rtnView);
                rtnView.setTag(holder);
            } else {
                holder = (DepartItemHolder) rtnView.getTag();
            }
            holder.bind((Department) item, position);
            return rtnView;
        } else if (type == 1 && item == null) {
            View rtnView = convertView;
            if (rtnView == null) {
                rtnView = inflater.inflate(R.layout.fragment_contact_depart_middle_divider, null);
            }
            return rtnView;
        } else if (type == 2 && item instanceof Contact) {
            View rtnView = convertView;
            if (rtnView == null) {
                rtnView = inflater.inflate(checkable ? R.layout.contacts_item_checkable: R.layout.contact_item_with_tag, null);
            }
            DepartmentContactHolder holder;
            if (rtnView.getTag() == null) {
                holder = new DepartmentContactHolder(this, context, rtnView);
                rtnView.setTag(holder);
            } else {
                holder = (DepartmentContactHolder) rtnView.getTag();
            }
            holder.bind((Contact) item, position);
            return rtnView;
        }
        // Reached when the type and the item disagree; the recycled view is returned untouched.
        return convertView;
    }
}

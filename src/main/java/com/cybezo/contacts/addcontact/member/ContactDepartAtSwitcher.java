/*
 * Paged department browser for choosing members. The first page is AddDepartMemberFragment, whose
 * header opens group or department pickers seeded with the earlier choices; deeper pages are plain
 * department member lists. selectedList holds the chosen contacts. onItemSelected, updateSelection
 * and setSelectedContacts change it and report it to selectionListener. canSelect reports
 * membership in it, and showRootDepartment redraws the current page. Earlier selections are loaded
 * from intent extras in onCreate.
 */
package com.cybezo.contacts.addcontact.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.contacts.addcontact.common.SelectedGroupAndDEpartment.OnSelectedGroupCLickListener;
import com.cybezo.contacts.departmentlist.ContactDepartSwitcher;
import com.cybezo.contacts.departmentlist.DepartMemberListBaseFragment;
import com.cybezo.contacts.departmentlist.DepartMemberListFragment;
import com.cybezo.contacts.holder.ContactItemHolder;
import com.cybezo.model.Contact;
import com.cybezo.model.Group;
import com.cybezo.model.department.Department;
import com.cybezo.search.Interface.OnSelectedListUpdate;

import java.util.ArrayList;

/**
 * 选择下层部门翻页Fragment(为选择成员使用)
 */
public class ContactDepartAtSwitcher extends
        ContactDepartSwitcher implements ContactItemHolder.OnItemSelectedListener<Contact> {

    /**
     * Stays null when the intent lacks the matching extra, and is then passed to the picker as
     * null.
     */
    ArrayList<Group> selectedGroups;
    ArrayList<Department> selectedDepartments;
    private ArrayList<Contact> selectedContacts;
    /**
     * The field is never reassigned, so onItemSelected and updateSelection always give the
     * listener this same instance rather than a copy.
     */
    private ArrayList<Contact> selectedList = new ArrayList<>();
    protected OnSelectedListUpdate selectionListener;

    @Override
    protected DepartMemberListBaseFragment createMemberFragment(int index,
                                                                Department parentDepart) {
        DepartMemberListBaseFragment fragment = null;
        // Index 0 is the top page, the only one that gets the group/department header.
        if (index == 0) {
            fragment = new AddDepartMemberFragment();
            ((AddDepartMemberFragment) fragment).setGroupClickListener(new OnSelectedGroupCLickListener() {
                @Override
                public void onGroupClicked() {
                    CybezoRedirector.startAddGroupContacts(ContactDepartAtSwitcher.this, selectedGroups, null);
                }

                @Override
                public void onDepartmentClicked() {
                    CybezoRedirector.startAddDepartments(ContactDepartAtSwitcher.this, selectedDepartments, null);
                }
            });
        } else {
            fragment = new DepartMemberListFragment();
        }
        return fragment;
    }

    /**
     * Returns the live selection list itself, so changes made by the caller change the selection.
     */
    public ArrayList<Contact> showDepartmentPath(){
        return selectedList;
    }



    @Override
    protected boolean isCheckEnable() {
        return true;
    }

    @Override
    protected String getPageName() {
        return ContactDepartAtSwitcher.class.getSimpleName();
    }

    @Override
    public void onItemSelected(View view, Contact contact, int position,
                               boolean asAdd) {

        if (asAdd) {
            // The contains check, which uses equals, stops one contact from being added twice.
            // Removing a contact that is absent does nothing.
            if (selectedList.contains(contact) == false) {
                selectedList.add(contact);
            }
        } else {
            selectedList.remove(contact);
        }
        if (selectionListener != null) {
            selectionListener.onSelectedListUpdate(selectedList);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        // Each extra is optional. selectedContacts is also pushed into selectedList through
        // setSelectedContacts.
        if (intent.hasExtra("Select_GroupsList")) {
            selectedGroups = (ArrayList<Group>) intent.getSerializableExtra("Select_GroupsList");
        }
        if (intent.hasExtra("Select_ContactsList")) {
            selectedContacts = (ArrayList<Contact>) intent.getSerializableExtra("Select_ContactsList");
            setSelectedContacts(selectedContacts);
        }
        if (intent.hasExtra("Select_DepartmentsList")) {
            selectedDepartments = (ArrayList<Department>) intent.getSerializableExtra("Select_DepartmentsList");
        }
    }

    public void setSelectionListener(OnSelectedListUpdate selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setSelectedContacts(ArrayList<Contact> selectedList) {
        // Copies the given contacts into the owned list. A null argument just clears it.
        this.selectedList.clear();
        if (selectedList != null)
            this.selectedList.addAll(selectedList);
        showRootDepartment();
        if (selectionListener != null) {
            // Notifies with the list passed in, which may be null, rather than with the field.
            selectionListener.onSelectedListUpdate(selectedList);
        }
    }

    protected void updateSelection(boolean asAdd, Contact contact) {
        if (asAdd) {
            if (selectedList.contains(contact) == false)
                selectedList.add(contact);
        } else
            selectedList.remove(contact);
        // Unlike onItemSelected, this also redraws the current page after notifying, so its check
        // marks follow the change.
        if (selectionListener != null) {
            selectionListener.onSelectedListUpdate(selectedList);
        }
        showRootDepartment();
    }

    @Override
    public boolean canSelect(Contact contact) {
        // True only for contacts already in selectedList.
        return selectedList.contains(contact);
    }

    protected void showRootDepartment() {
        // Does nothing before the page manager or its current page exists. It redraws only the
        // current page and does not navigate.
        if (listManager != null) {
            DepartMemberListBaseFragment fragment = listManager.getCurrentFragment();
            if (fragment != null) {
                fragment.notifyAdapterChanged();
            }
        }
    }


}

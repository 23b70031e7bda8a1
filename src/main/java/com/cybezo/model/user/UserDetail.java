/*
 * Extends UserInfo with deletion flags and a department list, and can refresh its profile fields
 * from a Contact. updateByContact copies each field from the contact through the inherited
 * setters; a null contact changes nothing.
 */
package com.cybezo.model.user;

import android.text.TextUtils;

import com.cybezo.model.Contact;
import com.cybezo.model.UserInfo;
import com.cybezo.model.department.Department;

import java.util.ArrayList;

public class UserDetail extends UserInfo {
    protected boolean delete_allowed;

    protected boolean is_deleted;

    protected ArrayList<Department> departments;

    public ArrayList<Department> getDepartments() {
        return departments;
    }

    public boolean isDelete_allowed() {
        return delete_allowed;
    }

    public boolean is_deleted() {
        return is_deleted;
    }

    public void setDelete_allowed(boolean delete_allowed) {
        this.delete_allowed = delete_allowed;
    }

    public void setDepartments(ArrayList<Department> departments) {
        this.departments = departments;
    }

    public void setIs_deleted(boolean is_deleted) {
        this.is_deleted = is_deleted;
    }

    /**
     * Defaults to force mode, so every field is copied even when the contact holds empty values.
     */
    public void updateByContact(Contact contact) {
        updateByContact(contact, true);
    }

    /**
     * Without force, a field is copied only when it carries a value: a non-empty string, an
     * enterprise id above 0, or is_phone_public when true. Non-force mode can therefore set that
     * flag but never clear it, and a contact with an empty phone leaves the current phone in
     * place.
     */
    public void updateByContact(Contact contact, boolean force) {
        if (contact != null) {
            if (force || !TextUtils.isEmpty(contact.getName())) {
                setName(contact.getName());
            }
            if (force || !TextUtils.isEmpty(contact.getLogin())) {
                setLogin(contact.getLogin());
            }
            if (force || !TextUtils.isEmpty(contact.getPhone())) {
                setPhone(contact.getPhone());
            }
            if (force || !TextUtils.isEmpty(contact.getSpace_total())) {
                setSpace_total(contact.getSpace_total());
            }
            if (force || !TextUtils.isEmpty(contact.getSpace_used())) {
                setSpace_used(contact.getSpace_used());
            }
            if (force || contact.getEnterprise_id() > 0) {
                setEnterprise_id(contact.getEnterprise_id());
            }
            if (force || !TextUtils.isEmpty(contact.getName_first_letter())) {
                setName_first_letter(contact.getName_first_letter());
            }
            if (force || !TextUtils.isEmpty(contact.getProfile_pic_key())) {
                setProfile_pic_key(contact.getProfile_pic_key());
            }
            if (force || !TextUtils.isEmpty(contact.getCompany_name())) {
                setCompany_name(contact.getCompany_name());
            }
            // Active status and trash period are copied in both modes, with no emptiness check.
            setIs_active(contact.isIs_active());
            setTrash_period(contact.getTrash_period());
            if (force || contact.getIs_phone_public()) {
                setIs_phone_public(contact.getIs_phone_public());
            }
        }
    }
}

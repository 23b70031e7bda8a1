/*
 * Extends Contact with account and enterprise settings: plan id, user group, verification and
 * feature flags, and the root department. Every field is reached through a plain getter and setter
 * pair. isAdmin and isShowContactStar are the only members that derive a value, from user_group
 * and plan_id.
 */
package com.cybezo.model;

import com.cybezo.model.department.Department;

public class UserInfo extends Contact {
    /**
     * plan_id is a primitive int, so an instance that never had it assigned reads 0 rather than
     * null, and plan_id 0 makes isShowContactStar false.
     */
    protected int plan_id;
    protected String user_group;
    /**
     * Every boolean flag here defaults to false until its setter runs, so an unset flag looks the
     * same as one explicitly turned off.
     */
    protected boolean can_invite;
    protected boolean is_email_verified;
    protected boolean is_phone_verified;
    protected boolean is_demo_user;
    protected boolean is_hybrid_storage_plan;
    protected boolean is_sso_enterprise;
    protected boolean department_visible;
    protected boolean is_new_device_verification_enabled;
    protected boolean is_new_device_verification_enabled_by_enterprise;
    protected boolean is_collab_related_functions_restricted;
    protected boolean is_private_storage_enabled;
    protected boolean is_account_synchronize_enabled;
    /**
     * This is the only object field declared here. It stays null until setRoot_department is
     * called, so callers of getRoot_department may receive null.
     */
    protected Department root_department;

    public UserInfo() {
    }

    /**
     * Getter names for these flags mix forms: getIs_ here, isIs_ and isCan_ below, and bare is_
     * names with no prefix. A tool that derives property names from JavaBeans getter prefixes
     * therefore sees them under differing names.
     */
    public boolean getIs_email_verified() {
        return is_email_verified;
    }

    public boolean getIs_phone_verified() {
        return is_phone_verified;
    }

    public int getPlan_id() {
        return plan_id;
    }

    public Department getRoot_department() {
        return root_department;
    }

    public String getUser_group() {
        return user_group;
    }

    /**
     * Exact, case-sensitive comparison: only user_group "admin" gives true, while "Admin" or null
     * gives false.
     */
    public boolean isAdmin() {
        return "admin".equals(user_group);
    }

    public boolean isCan_invite() {
        return can_invite;
    }

    public boolean isDepartment_visible() {
        return department_visible;
    }

    public boolean isIs_demo_user() {
        return is_demo_user;
    }

    public boolean isIs_sso_enterprise() {
        return is_sso_enterprise;
    }

    public boolean is_account_synchronize_enabled() {
        return is_account_synchronize_enabled;
    }

    public boolean is_collab_related_functions_restricted() {
        return is_collab_related_functions_restricted;
    }

    public boolean is_hybrid_storage_plan() {
        return is_hybrid_storage_plan;
    }

    public boolean is_new_device_verification_enabled() {
        return is_new_device_verification_enabled;
    }

    public boolean is_new_device_verification_enabled_by_enterprise() {
        return is_new_device_verification_enabled_by_enterprise;
    }

    public boolean is_private_storage_enabled() {
        return is_private_storage_enabled;
    }

    public void setCan_invite(boolean can_invite) {
        this.can_invite = can_invite;
    }

    public void setDepartment_visible(boolean department_visible) {
        this.department_visible = department_visible;
    }

    public void setIs_account_synchronize_enabled(boolean is_account_synchronize_enabled) {
        this.is_account_synchronize_enabled = is_account_synchronize_enabled;
    }

    public void setIs_collab_related_functions_restricted(boolean is_collab_related_functions_restricted) {
        this.is_collab_related_functions_restricted = is_collab_related_functions_restricted;
    }

    public void setIs_demo_user(boolean is_demo_user) {
        this.is_demo_user = is_demo_user;
    }

    public void setIs_email_verified(boolean is_email_verified) {
        this.is_email_verified = is_email_verified;
    }

    public void setIs_hybrid_storage_plan(boolean is_hybrid_storage_plan) {
        this.is_hybrid_storage_plan = is_hybrid_storage_plan;
    }

    public void setIs_new_device_verification_enabled(boolean is_new_device_verification_enabled) {
        this.is_new_device_verification_enabled = is_new_device_verification_enabled;
    }

    public void setIs_new_device_verification_enabled_by_enterprise(boolean is_new_device_verification_enabled_by_enterprise) {
        this.is_new_device_verification_enabled_by_enterprise = is_new_device_verification_enabled_by_enterprise;
    }

    public void setIs_phone_verified(boolean is_phone_verified) {
        this.is_phone_verified = is_phone_verified;
    }

    public void setIs_private_storage_enabled(boolean is_private_storage_enabled) {
        this.is_private_storage_enabled = is_private_storage_enabled;
    }

    public void setIs_sso_enterprise(boolean is_sso_enterprise) {
        this.is_sso_enterprise = is_sso_enterprise;
    }

    public void setPlan_id(int plan_id) {
        this.plan_id = plan_id;
    }

    public void setRoot_department(Department root_department) {
        this.root_department = root_department;
    }

    public void setUser_group(String user_group) {
        this.user_group = user_group;
    }
    /**
     * True only for plan_id 3 or 8. For example, 3 gives true and 4 gives false. The check reads
     * plan_id alone, not user_group or any flag.
     */
    public boolean isShowContactStar(){
        return this.plan_id == 3 || this.plan_id == 8;
    }
}

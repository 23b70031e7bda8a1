/*
 * Serializable user profile whose identity is its numeric id. Equality and hash use the id alone,
 * and the login-type checks compare login_type with fixed strings.
 */
package com.cybezo.model;

import java.io.Serializable;

/**
 * 用户信息
 */
public class User implements Serializable {
    protected long id;
    protected String login;
    protected String email;
    protected String name;
    protected String profile_pic_key;
    protected String login_type;
    protected String phone;
    /**
     * Starts at -100 instead of 0, so a User whose enterprise id was never set differs from one
     * set to 0.
     */
    protected long enterprise_id = -100;
    protected String name_first_letter;
    protected boolean is_group;

    public User() {
    }

    /**
     * Identity is the id alone: two Users with the same id are equal even when their other fields
     * differ. hashCode is derived from the id alone to match.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof User && ((User) o).id == this.id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of id into the low 32 before the int cast, the same formula as
        // Long.hashCode. For example, id 0x100000005 gives 0x100000004, which the cast turns into
        // 4.
        return (int) (id ^ (id >>> 32));
    }

    public String getEmail() {
        return email;
    }

    public long getEnterprise_id() {
        return enterprise_id;
    }

    public long getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }

    public String getLogin_type() {
        return login_type;
    }

    public String getName() {
        return name;
    }

    public String getName_first_letter() {
        return name_first_letter;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfile_pic_key() {
        return profile_pic_key;
    }

    /**
     * Exact, case-sensitive match; a null login_type makes both this and isLoginByPhone false.
     */
    public boolean isLoginByEmail() {
        return "email".equals(login_type);
    }

    public boolean isLoginByPhone() {
        return "phone".equals(login_type);
    }

    public boolean is_group() {
        return is_group;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Takes a boxed Long that is unboxed on assignment, so passing null throws
     * NullPointerException; setId below behaves the same.
     */
    public void setEnterprise_id(Long enterprise_id) {
        this.enterprise_id = enterprise_id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIs_group(boolean is_group) {
        this.is_group = is_group;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName_first_letter(String name_first_letter) {
        this.name_first_letter = name_first_letter;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProfile_pic_key(String profile_pic_key) {
        this.profile_pic_key = profile_pic_key;
    }

}

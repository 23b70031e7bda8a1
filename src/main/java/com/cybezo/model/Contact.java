/*
 * Extends User with a contact's profile, storage and status fields, exposed through getters and
 * setters. Equality is by id plus the inherited group flag. getSpace_total substitutes "0" for a
 * missing value. isPersonal_user decides personal status from enterprise_id, or from the user type
 * string when enterprise_id holds the marker value -100.
 */
package com.cybezo.model;

public class Contact extends User {
	/**
	 * 用户联系方式默认公开
	 */
	private boolean is_phone_public = true;

	// 最近联系人标识
	protected boolean is_frequently_used_user;

	private boolean is_active;

	protected int user_count;

	public String company_name;

	private String full_name_pinyin;

	private String space_used;

	private String space_total;

	// 用户权限的标识符
	private String current_user_type;

	// 未读消息计数
	private int unread_message_count;

	private int trash_period;

	public Contact() {
	}

	public Contact(Long id) {
		this.id = id;
	}

	public Contact(Long id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Builds a contact with id 0L and the given name.
	 */
	public static Contact atEveryOne(String name) {
		return new Contact(0L, name);
	}

	/**
	 * Two contacts match only when both the is_group flag and the id agree, so a group and a
	 * contact sharing an id stay different.
	 */
	@Override
	public boolean equals(Object object) {
		return object instanceof Contact && ((Contact) object).is_group == is_group && id == ((Contact) object).id;
	}

	public String getCompany_name() {
		return company_name;
	}

	public String getCurrent_User_Type() {
		return current_user_type;
	}

	public String getFull_name_pinyin() {
		return full_name_pinyin;
	}

	public boolean getIs_phone_public() {
		return is_phone_public;
	}

	/**
	 * A null total comes back as "0"; getSpace_used returns null unchanged.
	 */
	public String getSpace_total() {
		return space_total == null ? "0" : space_total;
	}

	public String getSpace_used() {
		return space_used;
	}

	public int getTrash_period() {
		return trash_period;
	}

	public int getUnread_message_count() {
		return unread_message_count;
	}

	public int getUser_count() {
		return user_count;
	}

	public boolean isIs_active() {
		return is_active;
	}

	/**
	 * enterprise_id 为 -100 时由用户类型决定，否则没有企业的用户为个人用户
	 */
	public boolean isPersonal_user() {
		// Examples: enterprise_id -100 with type "personal_user" gives true, and with any other or
		// null type gives false. enterprise_id 8 gives false; 0 or any other negative value gives
		// true.
		if (enterprise_id == -100) {
			return current_user_type != null && "personal_user".equals(current_user_type);
		} else {
			return enterprise_id > 0 ? false : true;
		}
	}

	public boolean is_frequently_used_user() {
		return is_frequently_used_user;
	}

	@Override
	public boolean is_group() {
		return super.is_group();
	}


	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public void setCurrent_User_Type(String current_User_Type) {
		this.current_user_type = current_User_Type;
	}

	public void setFull_name_pinyin(String full_name_pinyin) {
		this.full_name_pinyin = full_name_pinyin;
	}

	public void setIs_active(boolean is_active) {
		this.is_active = is_active;
	}

	public void setIs_frequently_used_user(boolean is_frequently_used_user) {
		this.is_frequently_used_user = is_frequently_used_user;
	}

	@Override
	public void setIs_group(boolean is_group) {
		super.setIs_group(is_group);
	}

	public void setIs_phone_public(boolean is_phone_public) {
		this.is_phone_public = is_phone_public;
	}

	public void setSpace_total(String space_total) {
		this.space_total = space_total;
	}

	public void setSpace_used(String space_used) {
		this.space_used = space_used;
	}

	public void setTrash_period(int trash_period) {
		this.trash_period = trash_period;
	}

	public void setUnread_message_count(int unread_message_count) {
		this.unread_message_count = unread_message_count;
	}

	public void setUser_count(int user_count) {
		this.user_count = user_count;
	}
}

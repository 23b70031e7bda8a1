/*
 * Extends Contact with two flags, group acceptance and group admin, each with a plain getter and
 * setter.
 */
package com.cybezo.model;

public class GroupContact extends Contact {

	protected boolean is_group_accepted;

	protected boolean is_group_admin;

	public boolean is_group_accepted() {
		return is_group_accepted;
	}

	public boolean is_group_admin() {
		return is_group_admin;
	}

	public void setIs_group_accepted(boolean is_group_accepted) {
		this.is_group_accepted = is_group_accepted;
	}

	public void setIs_group_admin(boolean is_group_admin) {
		this.is_group_admin = is_group_admin;
	}

}

/*
 * Pairs one collaboration member with its role and status flags; the constructor puts the member
 * into one of three fields (contact, group or department) by its runtime type. The accessors read
 * the member back by testing department first, then group, then user, and equality pairs collab_id
 * with that member's id.
 */
package com.cybezo.model;

import com.cybezo.model.department.Department;

import java.io.Serializable;

public class Collaber implements Serializable,Cloneable {

	public Contact user;// 存放的是当前用户直接联系的同事，朋友等

	public Group group;

	public Department department;

	public boolean current_user;

	public String final_role;

	public boolean direct_role;

	public boolean accepted;

	public long collab_id;

	public boolean is_editable;

	public boolean is_group;

	public boolean quit_collab_allowed;// 默认全部是false

	public boolean is_system_created;

	public Collaber() {

	}

	/**
	 * The Department test runs first. Any User that is neither Department nor Group is cast to
	 * Contact, which throws ClassCastException for any other subtype.
	 */
	public Collaber(User user, String final_role) {
		this.final_role = final_role;
		if (user instanceof Department) {
			department = (Department) user;
		} else if (user instanceof Group) {
			this.group = (Group) user;
		} else {
			this.user = (Contact) user;
		}
	}

	@Override
	public Collaber clone() throws CloneNotSupportedException {
		super.clone();
		// Builds the copy field by field; the member objects are shared with the original, not
		// copied.
		Collaber collaber = new Collaber();
		collaber.user = user;
		collaber.group = group;
		collaber.department = department;
		collaber.current_user = current_user;
		collaber.final_role = final_role;
		collaber.direct_role = direct_role;
		collaber.accepted = accepted;
		collaber.collab_id = collab_id;
		collaber.is_editable = is_editable;
		collaber.is_group = is_group;
		collaber.quit_collab_allowed = quit_collab_allowed;
		return collaber;
	}


	/**
	 * Two entries match only when both collab_id and the member id from getUserID agree; for
	 * example, collab 5 with member 12 differs from collab 5 with member 13.
	 */
	@Override
	public boolean equals(Object object) {
		return object instanceof Collaber && collab_id == ((Collaber) object).collab_id &&
			   getUserID() == ((Collaber) object).getUserID();
	}

	/**
	 * Falls through department, group, then user, and returns 0L when none of them is set.
	 */
	public long getEnterprise_id() {
		return isDepartment() && department != null ? department.getEnterprise_id() : isGroup() && group != null ?
			group.getEnterprise_id() : user != null ? user.getEnterprise_id() : 0L;
	}

	/**
	 * For example, member id 42 with final_role "viewer" gives "42:viewer".
	 */
	public String getInviterString() {
		return getUserID() + ":" + final_role;
	}

	/**
	 * A department yields its group id rather than its own id. At least one member field must be
	 * set, otherwise user.getId() is called on null.
	 */
	public long getUserID() {
		return isDepartment() ? department.getGroup_id() : isGroup() ? group.getId() : user.getId();
	}

	public boolean isDepartment() {
		return department != null;
	}


	public boolean isGroup() {
		return group != null;
	}

}

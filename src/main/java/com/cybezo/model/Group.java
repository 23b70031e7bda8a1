/*
 * Extends User with an admin user, member count, current-user flag, item count, auto-accept flag
 * and creation time; only the first three have accessors here, and the rest stay protected fields.
 */
package com.cybezo.model;

public class Group extends User {

	protected User admin_user;

	protected boolean current_user;

	protected int user_count;

	protected long all_item_count;

	protected boolean collab_auto_accepted;

	protected long created;

	public User getAdmin_user() {
		return admin_user;
	}

	public int getUser_count() {
		return user_count;
	}

	public boolean isCurrent_user() {
		return current_user;
	}

	public void setAdmin_user(User admin_user) {
		this.admin_user = admin_user;
	}

	public void setCurrent_user(boolean current_user) {
		this.current_user = current_user;
	}

	public void setUser_count(int user_count) {
		this.user_count = user_count;
	}

}

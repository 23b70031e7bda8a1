/*
 * Models one department as a User subtype that also holds a tree of child departments, counts, a
 * director and a path whose levels are separated by '>'. getDepartment searches this node and its
 * descendants depth-first for an id. getPathByCondition trims the root prefix and the department's
 * own name off the path and can swap the separator. equals compares ids only.
 */
package com.cybezo.model.department;

import com.cybezo.model.User;

import java.util.ArrayList;

public class Department extends User {
	protected ArrayList<Department> children;
	protected int collab_item_count;
	protected long created;
	protected User director;
	protected long group_id;
	protected long parent_id;
	protected String path;
	protected int user_count;
	private String path_ids;

	/**
	 * Returns the department itself when its id matches; otherwise it walks the children in order,
	 * checking each child's id and then recursing into that child before moving to the next
	 * sibling, and stops at the first hit. The result is null when nothing in the subtree matches.
	 * Example: searching 7 from root 1 whose children are 2 (child 7) and 3 checks 2, recurses
	 * into it, finds 7 and never reaches 3.
	 */
	private Department getChildenDepartment(Department department, long pId) {
		if (department.getId() != pId) {
			Department rsl = null;
			ArrayList<Department> children = department.getChildren();
			if (children != null) {
				for (int i = 0; i < children.size(); i++) {
					Department de = children.get(i);
					if (pId == de.getId()) {
						department = de;
						rsl = department;
						break;
					} else {
						rsl = getChildenDepartment(de, pId);
						if (rsl != null) {
							break;
						}
					}
				}
			}

			return rsl;
		} else {
			return department;
		}
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o instanceof Department
				&& id == ((Department) o).getId();
	}

	public ArrayList<Department> getChildren() {
		return children;
	}

	public int getChildrenCount() {
		return children == null ? 0 : children.size();
	}

	/**
	 * Joins the child ids with ';', so children with ids 4 and 9 give "4;9"; null entries are
	 * skipped, and no children list gives null rather than an empty string.
	 */
	public String getChildrenIdsStr() {
		if (children == null) {
			return null;
		}
		int len = children.size();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < len; i++) {
			Department de = children.get(i);
			if (de == null) {
				continue;
			}
			builder.append(de.getId());
			if (i < len - 1) {
				builder.append(";");
			}
		}

		return builder.toString();
	}

	public int getCollab_item_count() {
		return collab_item_count;
	}

	public long getCreated() {
		return created;
	}

	public Department getDepartment(long pId) {
		return getChildenDepartment(this, pId);
	}

	public User getDirector() {
		return director;
	}

	public long getGroup_id() {
		return group_id;
	}

	public long getParent_id() {
		return parent_id;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Splits the path into its levels, or gives null when no path is set.
	 */
	public String[] getPathArray() {
		return path != null ? path.split(">") : null;
	}

	/**
	 * Needs a non-null path. A false isDeletedHeader removes a leading rootName plus '>', and a
	 * false isContainSelf removes a trailing '>' plus the name. Example: path
	 * "Root>Sales>Asia>East", name "East", rootName "Root", both flags false and replaceSplit "/"
	 * give start 5, cut ">East", then "Sales>Asia", then "Sales/Asia".
	 */
	public String getPathByCondition(String rootName, boolean isDeletedHeader,
			boolean isContainSelf, String replaceSplit) {
		int start = 0;
		int last = path.length();
		if (!isDeletedHeader && path.startsWith(rootName + ">")) {
			start = (rootName + ">").length();
		}
		if (!isContainSelf && path.endsWith(">" + name)) {
			last = last - (">" + name).length();
		}
		String rsl = path.substring(start, last);
		// Covers paths that did not end with '>' plus the name, such as a path that is only the
		// name: path "East" with name "East" ends as "".
		if (!isContainSelf && last == path.length() && rsl.endsWith(name)) {
			rsl = rsl.substring(0, rsl.length() - name.length());
		}
		// A null or empty replaceSplit keeps '>' as the separator.
		if (replaceSplit != null && !replaceSplit.equals("")) {
			rsl = rsl.replace(">", replaceSplit);
		}
		return rsl;
	}

	public String getPath_ids() {
		return path_ids;
	}

	public int getUser_count() {
		return user_count;
	}

	public void setChildren(ArrayList<Department> children) {
		this.children = children;
	}

	public void setCollab_item_count(int collab_item_count) {
		this.collab_item_count = collab_item_count;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public void setDirector(User director) {
		this.director = director;
	}

	public void setGroup_id(long group_id) {
		this.group_id = group_id;
	}

	public void setParent_id(long parent_id) {
		this.parent_id = parent_id;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPath_ids(String path_ids) {
		this.path_ids = path_ids;
	}

	public void setUser_count(int user_count) {
		this.user_count = user_count;
	}

}

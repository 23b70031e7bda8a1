/*
 * Folder item carrying its children, parent, browsing path and shared link on top of JSONItem,
 * with a factory for the root folder.
 */
package com.cybezo.model;

import com.cybezo.model.item.JSONItem;

import java.util.ArrayList;

public class Folder extends JSONItem{
	public static String ROOT_FOLDER_NAME = "全部文件";
	private DataTypes.FolderChildren children;

	private JSONItem parent;

	private ArrayList<JSONItem> path;//文件夹的浏览路径

	private DataTypes.SharedLink shared_link;

	/**
	 * The root folder has id 0L and type "folder". Its name is a literal equal to ROOT_FOLDER_NAME
	 * rather than that field, so reassigning the non-final field leaves this name unchanged.
	 */
	public static Folder newRootFolder() {
		Folder root_folder = new Folder();
		root_folder.id = 0L;
		root_folder.name = "全部文件";
		root_folder.type = "folder";
		return root_folder;
	}

	public Folder() {
	}

	public DataTypes.FolderChildren getChildren() {
		return children;
	}

	public JSONItem getParent() {
		return parent;
	}

	public ArrayList<JSONItem> getPath() {
		return path;
	}

	public DataTypes.SharedLink getShared_link() {
		return shared_link;
	}

	public void setChildren(DataTypes.FolderChildren children) {
		this.children = children;
	}

	public void setParent(JSONItem parent) {
		this.parent = parent;
	}

	public void setPath(ArrayList<JSONItem> path) {
		this.path = path;
	}

	public void setShared_link(DataTypes.SharedLink shared_link) {
		this.shared_link = shared_link;
	}

}

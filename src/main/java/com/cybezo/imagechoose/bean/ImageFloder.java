/*
 * Holds one image folder's path, display name, cover image path, image count and last-modified
 * time. setPath must run before getDisplayName, because both the name and the path that
 * getDisplayName checks are set there.
 */
package com.cybezo.imagechoose.bean;

import android.content.Context;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.utils.SystemHelper;

public class ImageFloder {

	private String path;

	public String getPath() {
		return path;
	}

	public String getDisplayName(Context context) {
		return path.endsWith(CybezoConfiguration.SECONDARY_FOLDER) ? SystemHelper.getAppFolderName(context) : name;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * The name is the text after the last slash. For example, "/sdcard/DCIM" gives "DCIM", a path
	 * with no slash is kept whole, and a path ending in a slash keeps just "/".
	 */
	public void setPath(String path) {
		this.path = path;
		int lastIndexOf = this.path.lastIndexOf("/");
		if (lastIndexOf < path.length() - 1) {
			lastIndexOf++;
		}
		this.name = this.path.substring(lastIndexOf);
	}

	private String coverPath;
	private String name;

	private int count;

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public int getCount() {
		return count;
	}


	private long lastModified;

	public long getLastModified() {
		return lastModified;

	}
}

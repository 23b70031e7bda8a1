package com.cybezo.folderlist.callback;

import com.cybezo.model.item.FolderItem;

/**
 * 负责框架内导航请求监听
 */
public interface OnRequestNewFragment {
	/**
	 * 当子页面请求源框架返回
	 */
	public void onNewFragmentRequested();

	/**
	 * 当子页面请求源框架请求跳转到文件夹页面
	 */
	public void onNewFolderRequested(FolderItem item);
}

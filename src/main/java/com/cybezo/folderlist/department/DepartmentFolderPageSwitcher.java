/*
 * Page switcher for the department tab; it differs from its parent only in the fragment it builds
 * and the page name it reports.
 */
package com.cybezo.folderlist.department;

import com.cybezo.folderlist.allFolder.AllFolderPageSwitcher;
import com.cybezo.folderlist.callback.OnRequestNewFragment;
import com.cybezo.folderlist.common.FileListFragment;
import com.cybezo.model.item.FolderItem;

/**
 * Department folders tab: the root lists the department folders the user belongs to.
 */
public class DepartmentFolderPageSwitcher extends AllFolderPageSwitcher {

    @Override
    public FileListFragment createFragment(FolderItem folderItem, String pageTag, OnRequestNewFragment listener) {
        // The listener, folder and tag are set on the instance, while the folder also goes into
        // the arguments that the parent builds.
        DepartmentFolderFragment fragment = new DepartmentFolderFragment();
        fragment.setRequestNewFragmentListener(listener);
        fragment.setFolderItem(folderItem);
        fragment.setArguments(buildArguments(folderItem));
        fragment.setTagName(pageTag);
        return fragment;
    }

    @Override
    protected String getPageName() {
        return "DepartmentFolderTab";
    }
}

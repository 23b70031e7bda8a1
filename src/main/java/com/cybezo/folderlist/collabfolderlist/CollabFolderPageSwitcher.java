/*
 * Page switcher for collaborative folders, creating a CollaberFolderFragment with the standard
 * arguments for each folder. Selecting a file is ignored at the root. Every page reset shows the
 * collaboration guide until the guide is recorded as shown.
 */
package com.cybezo.folderlist.collabfolderlist;

import com.cybezo.common.UserGuide;
import com.cybezo.folderlist.allFolder.AllFolderPageSwitcher;
import com.cybezo.folderlist.callback.OnRequestNewFragment;
import com.cybezo.folderlist.common.FileListFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;

public class CollabFolderPageSwitcher extends AllFolderPageSwitcher {

    @Override
    public FileListFragment createFragment(FolderItem folderItem, String pageTag, OnRequestNewFragment onRequestNewFragment) {
        CollaberFolderFragment fragment = new CollaberFolderFragment();
        fragment.setRequestNewFragmentListener(onRequestNewFragment);
        fragment.setFolderItem(folderItem);
        fragment.setArguments(buildArguments(folderItem));
        fragment.setTagName(pageTag);
        return fragment;
    }

    @Override
    public void onFileItemSelected(FileItem currentItem) {
        // At the root, file taps are ignored.
        if (!isAtRoot()) {
            super.onFileItemSelected(currentItem);
        }
    }

    @Override
    protected String getPageName() {
        return "PersionalFolderTab";
    }

    @Override
    public void onPageReset() {
        BaseActivity activity = (BaseActivity) getActivity();
        // The guide needs a live activity and this fragment's child manager, so a detached or
        // finishing host skips it.
        if (activity != null && !activity.isFinishing()) {
            if (!UserGuide.isCollaberFolderGuideShown(activity))
                UserGuide.showCollabGuide(activity, getChildFragmentManager());
        }
    }
}

/*
 * Supplies the personal folder tab with PersonalFolderFragment pages and reuses the page handling
 * inherited from AllFolderPageSwitcher. When the page is reset, it may show a guide to the user.
 */
package com.cybezo.folderlist.persionallist;

import com.cybezo.common.UserGuide;
import com.cybezo.folderlist.allFolder.AllFolderPageSwitcher;
import com.cybezo.folderlist.callback.OnRequestNewFragment;
import com.cybezo.folderlist.common.FileListFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.FolderItem;

public class PersionFolderPageSwitcher extends AllFolderPageSwitcher {


    @Override
    public FileListFragment createFragment(FolderItem folderItem, String tag, OnRequestNewFragment listener) {
        PersonalFolderFragment fragment = new PersonalFolderFragment();
        fragment.setRequestNewFragmentListener(listener);
        fragment.setFolderItem(folderItem);
        // The arguments are built from the same folder item that was set directly, so the fragment
        // holds the item both as a field and in its saved arguments.
        fragment.setArguments(buildArguments(folderItem));
        fragment.setTagName(tag);
        return fragment;
    }

    @Override
    public void onPageReset() {
        BaseActivity activity = (BaseActivity) getActivity();
        // The guide is attached through the child fragment manager, so it is skipped while the
        // host activity is missing or finishing. It is shown only while the personal folder guide
        // flag reads as not yet shown.
        if (activity != null && !activity.isFinishing()) {
            if(!UserGuide.isPersonalFolderGuideShown(getActivity())){
                UserGuide.showCollabWithPermissionGuide(activity,getChildFragmentManager());
            }
        }
    }

    @Override
    protected String getPageName() {
        return "PersionalFolderTab";
    }
}

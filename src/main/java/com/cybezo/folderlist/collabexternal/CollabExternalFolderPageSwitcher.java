/*
 * Page switcher for the external-collaborator tab. onCreate reads the last chosen collaborator
 * from settings and uses its name as the page tag. Each CollabExternalFolderFragment it creates
 * receives that collaborator under the "enterprise" argument, so onCreate must run before
 * createFragment. File taps at the root are ignored, and a page reset does nothing.
 */
package com.cybezo.folderlist.collabexternal;

import android.os.Bundle;

import com.cybezo.folderlist.allFolder.AllFolderPageSwitcher;
import com.cybezo.folderlist.callback.OnRequestNewFragment;
import com.cybezo.folderlist.common.FileListFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.utils.SettingProvider;

public class CollabExternalFolderPageSwitcher extends AllFolderPageSwitcher {

    private DataTypes.ExternalCoactor externalCoactor;

    @Override
    public void onPageReset() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        externalCoactor = SettingProvider.getCollabExternalLastChoose(getActivity());
        // The collaborator is dereferenced directly, so the settings lookup is expected to return
        // an object here.
        setPageTag(externalCoactor.getName());
    }

    @Override
    public FileListFragment createFragment(FolderItem folderItem, String pageTag, OnRequestNewFragment onRequestNewFragment) {
        Bundle b = buildArguments(folderItem);
        b.putSerializable("enterprise", externalCoactor);
        CollabExternalFolderFragment fragment = new CollabExternalFolderFragment();
        fragment.setRequestNewFragmentListener(onRequestNewFragment);
        fragment.setFolderItem(folderItem);
        fragment.setArguments(b);
        fragment.setTagName(pageTag);
        return fragment;
    }

    @Override
    public void onFileItemSelected(FileItem currentItem) {
        // At the root, selecting a file does nothing.
        if (!isAtRoot()) {
            super.onFileItemSelected(currentItem);
        }
    }

    public DataTypes.ExternalCoactor getExternalCoactor() {
        return externalCoactor;
    }

    @Override
    protected String getPageName() {
        return "CollabExternalFolderPageSwitcher";
    }
}

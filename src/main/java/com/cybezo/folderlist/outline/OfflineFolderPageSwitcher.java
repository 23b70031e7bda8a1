/*
 * Hosts the offline file lists as a stack of folder pages managed by a FileFragManager.
 * onCreateView builds that manager, whose createFileListFragment makes an OfflineFileListFragment
 * for each folder, and onActivityCreated then fills it from itemList through the child fragment
 * manager. Because fragManager is created in onCreateView, that lifecycle order must hold. Folder
 * requests and navigation are handed to fragManager, and a request for a new fragment is handled
 * as a back press.
 */
package com.cybezo.folderlist.outline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.folderlist.FileFragManager;
import com.cybezo.folderlist.callback.OnRequestNewFragment;
import com.cybezo.folderlist.common.FileListFragment;
import com.cybezo.folderlist.common.PageSwitcher;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.FolderItem;

import java.util.ArrayList;

public class OfflineFolderPageSwitcher extends PageSwitcher {
    /**
     * Null until onCreateView; the two getters check for null, while the other methods assume it
     * is set.
     */
    FileFragManager fragManager;

    public OfflineFileListFragment createFragment(FolderItem folderItem, String pageTag, final OnRequestNewFragment newFragmentListener) {
        OfflineFileListFragment currentFragment = new OfflineFileListFragment();
        currentFragment.setRequestNewFragmentListener(newFragmentListener);
        currentFragment.setFolderItem(folderItem);
        // Each page gets the switcher as its new-fragment listener, the folder, arguments built
        // from it and the switcher's page tag.
        currentFragment.setArguments(buildArguments(folderItem));
        currentFragment.setTagName(pageTag);
        return currentFragment;
    }

    @Override
    public void onNewFragmentRequested() {
        handleBackPressed();
    }

    @Override
    public void onNewFolderRequested(FolderItem item) {
        // The folder is passed to isValidFolder and the returned value is not used here;
        // navigateTo below does the same.
        fragManager.isValidFolder(item);
    }

    @Override
    public void onPageReset() {

    }

    @Override
    public void navigateTo(FolderItem item) {
        fragManager.isValidFolder(item);
    }

    @Override
    public FileListFragment getCurrentFragment() {
        return fragManager != null ? fragManager.getCurrentFragment() : null;
    }

    @Override
    public ArrayList<FolderItem> getItemList() {
        return fragManager != null ? fragManager.getFolderList() : null;
    }

    @Override
    protected String getPageName() {
        return "OfflineTab";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragManager.initFragments(itemList, getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragManager = new FileFragManager() {
            @Override
            protected FileListFragment createFileListFragment(FolderItem item) {
                return createFragment(item, pageTag, OfflineFolderPageSwitcher.this);
            }

            @Override
            protected void updateActionBar(int currentPosition, int listAnchorType, int listAnchorOffset) {
                // Both positions are turned into folders through getFolderAt, and both must
                // resolve, since getName is called on each.
                FolderItem currentItem = fragManager.getFolderAt(currentPosition);
                FolderItem anchorItem = fragManager.getFolderAt(listAnchorType);
                ActionBarHelperNew.applyScrollState((BaseActivity) getActivity(), currentPosition, currentItem.getName(), listAnchorType, anchorItem.getName(), listAnchorOffset, false, true);
            }

            @Override
            protected void onFolderChanged(int lastPosition, int position, FolderItem item) {

            }

            @Override
            protected void onFolderShown(int currentPosition, FolderItem item, boolean ignoreMove) {
                FileListFragment currentFragment = getCurrentFragment();
                // The current page is reloaded only when ignoreMove is true; the listener is told
                // of the shown folder either way.
                if (currentFragment != null && ignoreMove) {
                    currentFragment.refreshPage(false);
                }
                if (folderItemChangedListener != null)
                    folderItemChangedListener.onFolderItemChanged(item, menuListener,
                            backListener, getPageTag(), getDepth());
            }
        };
        fragManager.initialize(getActivity());
        // The manager's view is sized to fill its parent before being returned as this fragment's
        // view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        fragManager.getView().setLayoutParams(params);
        return fragManager.getView();
    }
}

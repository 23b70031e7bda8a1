/*
 * Hosts the marked-items tab as a stack of folder pages run by a FileFragManager subclass built in
 * onCreateView. The manager calls back to create each page as a MarkedFragment wired to this
 * switcher, to update the action bar between depths, and to report a shown folder. That report may
 * refresh the current page and is forwarded to the inherited folder-changed listener. Android runs
 * onCreateView before onActivityCreated, which seeds the manager from the inherited item list.
 */
package com.cybezo.folderlist.markedlist;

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
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;

import java.util.ArrayList;

public class MarkedFolderPageSwitcher extends PageSwitcher {
    /**
     * Null until onCreateView runs; only the two getters at the end check for that.
     */
    protected FileFragManager fragManager;

    /**
     * Each page gets the new-folder listener, its folder, arguments built from that folder and the
     * page tag.
     */
    public MarkedFragment createFragment(FolderItem item, String pageTag, OnRequestNewFragment listener) {

        MarkedFragment fragement = new MarkedFragment();
        fragement.setRequestNewFragmentListener(listener);
        fragement.setFolderItem(item);
        fragement.setArguments(buildArguments(item));
        fragement.setTagName(pageTag);
        return fragement;
    }


    @Override
    protected String getPageName() {
        return "FrequentlyUsedTab";
    }

    @Override
    public void onNewFragmentRequested() {
        // A request for a new fragment is handled as a back press by the base class.
        handleBackPressed();
    }

    @Override
    public void onPageReset() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The inherited itemList seeds the pages in the child fragment manager.
        fragManager.initFragments(itemList, getChildFragmentManager());
    }

    @Override
    public void navigateTo(FolderItem item) {
        fragManager.isValidFolder(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragManager = new FileFragManager() {
            @Override
            protected FileListFragment createFileListFragment(FolderItem item) {
                return createFragment(item, pageTag, MarkedFolderPageSwitcher.this);
            }

            @Override
            protected void updateActionBar(int cur_depth, int destination_depth, int cur_position) {
                // Both depths must map to a folder, since getName is called on each result.
                FolderItem cur_folder = fragManager.getFolderAt(cur_depth);
                FolderItem destination_folder = fragManager.getFolderAt(destination_depth);
                ActionBarHelperNew.applyScrollState((BaseActivity) MarkedFolderPageSwitcher.this.getActivity(), cur_depth, cur_folder.getName(), destination_depth, destination_folder.getName(), cur_position, false, true);
            }

            @Override
            protected void onFolderChanged(int oldPosition, int newPosition, FolderItem destination_folder) {

            }

            @Override
            protected void onFolderShown(int position, FolderItem item, boolean isDataChanged) {
                FileListFragment fragment = MarkedFolderPageSwitcher.this.getCurrentFragment();
                // Only the current page is refreshed, and only when the manager reports changed
                // data.
                if (fragment != null && isDataChanged)
                    fragment.refreshPage(true);
                if (folderItemChangedListener != null) {
                    folderItemChangedListener.onFolderItemChanged(item, menuListener, backListener, getPageTag(), MarkedFolderPageSwitcher.this.getDepth());
                }
            }
        };
        // The manager builds its own view, which is stretched to fill the container and returned
        // as this fragment's view.
        fragManager.initialize(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fragManager.getView().setLayoutParams(params);
        return fragManager.getView();
    }

    @Override
    public void onFileItemSelected(FileItem item) {
        // At the root, file selections are ignored; below it, the base class handles them.
        boolean res = isAtRoot();
        if (!res) {
            super.onFileItemSelected(item);
        }
    }

    @Override
    public void onNewFolderRequested(FolderItem item) {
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
}

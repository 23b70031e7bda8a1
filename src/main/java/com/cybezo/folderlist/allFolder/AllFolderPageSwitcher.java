/*
 * Hosts the all-folders tab as a stack of AllFolderFragment pages held by a FileFragManager.
 * onCreateView builds the manager, whose callbacks create a fragment per folder, update the action
 * bar while scrolling, and react when a folder becomes visible. onActivityCreated then fills the
 * manager from itemList, so it depends on onCreateView having run first. Folder requests from
 * child fragments and navigateTo both go to fragManager.isValidFolder.
 */
package com.cybezo.folderlist.allFolder;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.common.UserGuide;
import com.cybezo.folderlist.FileFragManager;
import com.cybezo.folderlist.callback.OnRequestNewFragment;
import com.cybezo.folderlist.common.FileListFragment;
import com.cybezo.folderlist.common.PageSwitcher;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.FolderItem;

import java.util.ArrayList;

public class AllFolderPageSwitcher extends PageSwitcher {
    /**
     * Null until onCreateView runs; the getters check for null, but the navigation methods and
     * onActivityCreated use it directly.
     */
    FileFragManager fragManager;

    /**
     * Each fragment shares this switcher's resourceLoadedListener, takes the given navigation
     * listener (this switcher, see createFileListFragment), and gets its folder, the
     * buildArguments bundle and the page tag.
     */
    public FileListFragment createFragment(FolderItem node, String pageTag, OnRequestNewFragment resourceClickable) {
        AllFolderFragment fragment = new AllFolderFragment();
        fragment.setPageLoadedListener(resourceLoadedListener);
        fragment.setRequestNewFragmentListener(resourceClickable);
        fragment.setFolderItem(node);
        fragment.setArguments(buildArguments(node));
        fragment.setTagName(pageTag);//保存当前 Tag
        return fragment;
    }

    @Override
    public void onNewFragmentRequested() {
        // A new-fragment request from a child page is handled as a back navigation.
        handleBackPressed();
    }

    @Override
    public void onNewFolderRequested(FolderItem item) {
        fragManager.isValidFolder(item);
    }

    protected void updateActionBar(final FolderItem currentFolder, final int currentIndex, final FolderItem nextFolder, final int nextIndex, final int scrollState) {
        // Both folders' names are read, so both positions must resolve to non-null folders. The
        // host activity must be a BaseActivity.
        ActionBarHelperNew.applyScrollState((BaseActivity) getActivity(), currentIndex, currentFolder.getName(), nextIndex, nextFolder.getName(), scrollState, false, true);
    }

    public void setFolderList(ArrayList<FolderItem> folderList) {
        if (fragManager != null)
            fragManager.initFragments(folderList, getChildFragmentManager());
    }

    @Override
    public void onPageReset() {

    }

    @Override
    public void navigateTo(FolderItem remoteFolder) {
        fragManager.isValidFolder(remoteFolder);
    }

    protected void showUserGuide() {
        // The more-menu tips appear only below the root folder.
        if (!isAtRoot())
            UserGuide.showMoreMenuTips((BaseActivity) getActivity());
    }

    @Override
    public FileListFragment getCurrentFragment() {
        return fragManager != null ? fragManager.getCurrentFragment() : null;
    }

    @Override
    public ArrayList<FolderItem> getItemList() {
        // Before the manager exists, the inherited itemList is returned.
        return fragManager != null ? fragManager.getFolderList() : itemList;
    }

    @Override
    protected String getPageName() {
        return "AllFolderTab";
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
            protected FileListFragment createFileListFragment(FolderItem folderItem) {
                return createFragment(folderItem, pageTag, AllFolderPageSwitcher.this);
            }

            @Override
            protected void onFolderChanged(int pagePosition, int oldItem, FolderItem newFolder) {

            }

            @Override
            protected void updateActionBar(int pre, int next, int scrollState) {
                // pre and next are page positions, turned into folders before the outer
                // updateActionBar runs.
                FolderItem preFolderItem = fragManager.getFolderAt(pre), nextFolderItem = fragManager.getFolderAt(next);
                AllFolderPageSwitcher.this.updateActionBar(preFolderItem, pre, nextFolderItem, next, scrollState);
            }

            @Override
            protected void onFolderShown(int pagePosition, FolderItem folderItem, boolean hasShown) {
                if (folderItemChangedListener != null)
                    folderItemChangedListener.onFolderItemChanged(folderItem, menuListener, backListener, getPageTag(), getDepth());
                FileListFragment shownFragment = getCurrentFragment();
                // Only a page shown before is refreshed when it comes back into view; a first
                // showing is left to its own loading.
                if (shownFragment != null && hasShown)
                    shownFragment.refreshPage(true);
                // If either guide has not yet been shown, showUserGuide runs 200 ms later on a
                // Handler bound to the calling thread's looper.
                if (!UserGuide.isFileStackGuideShown(getActivity()) || !UserGuide.isMarkGuideShown(getActivity())) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showUserGuide();
                        }
                    }, 200);
                }
            }
        };
        fragManager.initialize(getActivity());
        // The manager's view is sized to fill its parent before it is returned as this fragment's
        // view.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fragManager.getView().setLayoutParams(layoutParams);
        return fragManager.getView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

/*
 * Implements the trash tab page. A FileFragManager built in onCreateView holds the folder path and
 * the TrashFragment children, and this class forwards PageSwitcher's path and fragment lookups to
 * it. Navigation checks the target with the manager and reports the folder to
 * folderItemChangedListener, and each folder the manager shows is reported the same way.
 */
package com.cybezo.folderlist.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.folderlist.FileFragManager;
import com.cybezo.folderlist.callback.OnRequestNewFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.FolderItem;

import java.util.ArrayList;

public class TrashFolderPageSwitcher extends PageSwitcher {
    /**
     * Null until onCreateView, so getCurrentFragment and getItemList return null before then and
     * getDepth reads 1.
     */
    FileFragManager fragManager;




    /**
     * The returned fragment carries the folder both as a field and as ItemInfo in its arguments,
     * and sends its requests back to onRequestNewFragment.
     */
    public  TrashFragment createTrashFragment(FolderItem folderItem, String pageTag, OnRequestNewFragment onRequestNewFragment){
        TrashFragment trashFragment = new TrashFragment();
        trashFragment.setRequestNewFragmentListener(onRequestNewFragment);
        trashFragment.setFolderItem(folderItem);
        trashFragment.setArguments(buildArguments(folderItem));
        trashFragment.setTagName(pageTag);
        return trashFragment;

    }

    /**
     * A request from a trash child is treated as a back press: it clears a selection or goes up
     * one level.
     */
    @Override
    public void onNewFragmentRequested() {
        handleBackPressed();
    }

    /**
     * Calls folderItemChangedListener without a null check, so the listener must be set before
     * this runs; onFolderShown checks it first.
     */
    @Override
    public void onNewFolderRequested(final FolderItem folderItem) {
        fragManager.isValidFolder(folderItem);
        folderItemChangedListener.onFolderItemChanged(folderItem, menuListener, backListener, getPageTag(), getDepth());
    }

    @Override
    public void onPageReset() {


    }

    /**
     * Same steps as onNewFolderRequested, with the same need for a set listener.
     */
    @Override
    public void navigateTo(FolderItem folderItem) {
        fragManager.isValidFolder(folderItem);
        folderItemChangedListener.onFolderItemChanged(folderItem, menuListener, backListener, getPageTag(), getDepth());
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
        return "TrashTab";
    }


    /**
     * onCreateView runs before this in the fragment lifecycle, so fragManager exists. super must
     * run first so itemList holds its root entry before the manager is set up with it.
     */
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
                return createTrashFragment(item, pageTag, TrashFolderPageSwitcher.this);
            }

            @Override
            protected void updateActionBar(int firstPosition, int secondPosition, int thirdPosition) {
                // The getFolderAt results are used directly, so both positions must lie inside the
                // path.
                final FolderItem firstItem = fragManager.getFolderAt(firstPosition);
                final FolderItem secondItem = fragManager.getFolderAt(secondPosition);
                ActionBarHelperNew.applyScrollState((BaseActivity) getActivity(), firstPosition, firstItem.getName(),
                        secondPosition, secondItem.getName(), thirdPosition, false, true);
            }

            @Override
            protected void onFolderChanged(int firstPosition, int secondPosition, FolderItem thirdItem) {
            }

            @Override
            protected void onFolderShown(int fragCount, FolderItem folderItem, boolean isClick) {

                if (folderItemChangedListener != null) {
                    folderItemChangedListener.onFolderItemChanged(folderItem, menuListener, backListener, getPageTag(), getDepth());
                }
                FileListFragment folderListFragment = getCurrentFragment();
                if (folderListFragment != null && isClick) {
                    folderListFragment.refreshPage(true);
                }
            }

        };

        fragManager.initialize(getActivity());
        // The manager's view fills the parent in both directions and becomes this fragment's root
        // view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fragManager.getView().setLayoutParams(params);
        return fragManager.getView();
    }

}

/*
 * Page switcher that hosts a stack of folder picker fragments through a FileFragManager. onCreate
 * reads the director type, the ExternalCoactor and an optional folder list from the arguments.
 * onCreateView builds the manager, whose callbacks create one fragment per folder through
 * createFragment, update the action bar and notify folderItemChangedListener. onActivityCreated
 * hands the folder list to the manager. Opening a folder from a list or through navigateTo goes to
 * fragManager.isValidFolder.
 */
package com.cybezo.folderlist.dirselector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.folderlist.FileFragManager;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.callback.OnRequestNewFragment;
import com.cybezo.folderlist.common.FileListFragment;
import com.cybezo.folderlist.common.PageSwitcher;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FolderItem;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

public class DirectorSelectBaseSwitcher extends PageSwitcher {
    /**
     * Holds a menu label. When it is empty or the all-folders label, createFragment falls to the
     * coactor check.
     */
    private String directorType = "";
    private DataTypes.ExternalCoactor coactor;
    /**
     * Created in onCreateView, so methods that run earlier check for null.
     */
    FileFragManager fragManager;

    /**
     * Picks a fragment type by comparing directorType with the localized labels. For example, the
     * collab label gives DirectorCollabFolderFragment. The all-folders label with a coactor gives
     * the external fragment, which gets the coactor under "enterprise". Each fragment gets new
     * arguments with "load_form_cache" set to false.
     */
    public FileListFragment createFragment(FolderItem folderItem, String filterType, OnRequestNewFragment requestNewFragmentListener) {
        Bundle args = new Bundle();
        args.putBoolean("load_form_cache", false);
        DirectorSelectBaseFragment fragment;
        if (getString(R.string.menu_persional_folder).equals(directorType)) {
            fragment = new DirectorPersonalFolderFragment();
        } else if (getString(R.string.menu_collab_folder).equals(directorType)) {
            fragment = new DirectorCollabFolderFragment();
        } else if (getString(R.string.menu_department_folder).equals(directorType)) {
            fragment = new DirectorDepartmentFolderFragment();
        } else {
            if (coactor != null) {
                fragment = new DirectorCollabExternalFolderFragment();
                args.putSerializable("enterprise", coactor);
            }else {
                fragment = new DirectorSelectBaseFragment();
            }
        }
        fragment.setPageLoadedListener(resourceLoadedListener);
        // The switcher is the request listener, so a tapped folder in the fragment reaches
        // onNewFolderRequested.
        fragment.setRequestNewFragmentListener(this);
        fragment.setTagName(filterType);
        fragment.setFolderItem(folderItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onNewFragmentRequested() {
        // A fragment's request for a new fragment is handled by popping a level, as the back key
        // does.
        handleBackPressed();
    }

    @Override
    public void onPageReset() {

    }

    @Override
    public void onNewFolderRequested(FolderItem folderItem) {
        if (fragManager != null) {
            // The boolean result of isValidFolder is not used here.
            fragManager.isValidFolder(folderItem);
        }
    }

    @Override
    public void navigateTo(FolderItem folderItem) {
        if (fragManager != null) {
            fragManager.isValidFolder(folderItem);
        }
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragManager = new FileFragManager() {
            @Override
            protected FileListFragment createFileListFragment(FolderItem item) {
                // Every fragment in the stack uses the current page tag as its filter type.
                return createFragment(item, pageTag, DirectorSelectBaseSwitcher.this);
            }

            @Override
            protected void onFolderChanged(int firstResume, int firstPause, FolderItem pausedItem) {

            }

            @Override
            protected void updateActionBar(int menuState, int visible, int count) {
                // menuState and visible are used as stack positions to look up the two folder
                // names shown in the action bar.
                FolderItem resumeItem = fragManager.getFolderAt(menuState);
                FolderItem pausedItem = fragManager.getFolderAt(visible);
                ActionBarHelperNew.applyScrollState((BaseActivity) getActivity(), menuState, resumeItem.getName(),
                        visible, pausedItem.getName(), count, true, true);
            }

            @Override
            protected void onFolderShown(int position, FolderItem item, boolean stackChange) {
                if (folderItemChangedListener != null) {
                    folderItemChangedListener.onFolderItemChanged(item, menuListener, backListener,
                            getPageTag(), getDepth());
                }
                FileListFragment currentFragment = getCurrentFragment();
                // The shown fragment is refreshed only when the stack itself changed.
                if (currentFragment != null && stackChange) {
                    currentFragment.refreshPage(false);
                }
            }
        };
        // The manager must be initialized before getView returns its view.
        fragManager.initialize(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fragManager.getView().setLayoutParams(params);
        return fragManager.getView();
    }

    /**
     * At the root, upload is allowed only in the all-folders view with no coactor, and then it
     * follows the root folder's permissions. Personal, collab, department and external roots
     * return false. Below the root, the current folder's permissions decide.
     */
    public boolean hasPermission() {
        FolderItem folderItem = getCurrentItem();
        return isRoot(folderItem) ? !getString(R.string.menu_persional_folder).equals(directorType) &&
                !getString(R.string.menu_collab_folder).equals(directorType) && !getString(R.string.menu_department_folder).equals(directorType) &&
                coactor == null ? PermissionsManager.canUpload(folderItem.parsePermissions()) : false
                :
                PermissionsManager.canUpload(folderItem.parsePermissions());
    }

    @Override
    protected String getPageName() {
        return DirectorSelectBaseSwitcher.class.getSimpleName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // itemList may have come from the "ItemLists" argument read in onCreate.
        initFragments(itemList);
    }

    public void initFragments(ArrayList<FolderItem> items) {
        if (fragManager != null) {
            fragManager.initFragments(items, getChildFragmentManager());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("ItemLists")) {
                ArrayList<FolderItem> items = (ArrayList<FolderItem>) args.getSerializable("ItemLists");
                if (items != null) {
                    setItemList(items);
                }
            }
            // A missing "director_type" defaults to the all-folders label.
            directorType = args.getString("director_type", getString(R.string.menu_all_folder));
            coactor = (DataTypes.ExternalCoactor) args.getSerializable("enterprise");
        }
        // When a folder list was passed, its first folder's name replaces the page tag set by the
        // activity, since onCreate runs after setPageTag.
        if (itemList != null && itemList.size() > 0 && itemList.get(0) != null) {
            setPageTag(itemList.get(0).getName());
        }
    }
}

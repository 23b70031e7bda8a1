/*
 * Hosts the home folder browser: exactly one page switcher lives in the home_file_content slot,
 * chosen by an integer tag (0 all, 4 marked, 5 offline, 6 trash, 7 personal, 8 collaboration, 9
 * department, 10 external collaborator), and a search list can be laid over it in
 * home_file_search. The dropdown menu and openFolderList pick a tag and call switchPage, which
 * reuses or replaces the switcher and wires it to folderItemChangedListener. That listener
 * rebuilds the action bar whenever the shown folder changes, and icon taps come back through
 * actionIconListener, which opens search or forwards to the current switcher's list. currentTag,
 * isSearching and pendingItems are the shared state, and the public item-update methods fan out to
 * the current list and, while searching, also to the search list.
 */
package com.cybezo.folderlist.homelist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cybezo.MainActivity;
import com.cybezo.ModuleConfig;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.actionbar.listener.OnActionIconClickListener;
import com.cybezo.actionbar.listener.OnSearchAnimationStateChangeListenerd;
import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.folderlist.PageResourceLoadedListener;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.allFolder.AllFolderPageSwitcher;
import com.cybezo.folderlist.collabexternal.CollabExternalFolderPageSwitcher;
import com.cybezo.folderlist.collabfolderlist.CollabFolderPageSwitcher;
import com.cybezo.folderlist.common.FileListFragment;
import com.cybezo.folderlist.common.FolderFilterDialogHolder;
import com.cybezo.folderlist.common.PageSwitcher;
import com.cybezo.folderlist.common.TrashFolderPageSwitcher;
import com.cybezo.folderlist.department.DepartmentFolderPageSwitcher;
import com.cybezo.folderlist.markedlist.MarkedFolderPageSwitcher;
import com.cybezo.folderlist.outline.OfflineFolderPageSwitcher;
import com.cybezo.folderlist.persionallist.PersionFolderPageSwitcher;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.User;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.search.FileSearchListFragment;
import com.cybezo.search.OnSearchListRefreshedListener;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.List;

public class HomeFolderFragment extends BaseFragment implements BaseFragment.OnFragmentStateChangedListener {
    /**
     * Handed only to the all-folder switcher in showAllFolder; other pages never receive it.
     */
    private PageResourceLoadedListener pageResourceListener;
    OnHomeListModeChangeListener modeChangeListener;
    /**
     * Tag of the page last chosen by switchPage; restored from the saved state in onCreate and
     * used by refreshPage, onFragmentResumed and handleBackPressed.
     */
    private int currentTag = 0;
    FrameLayout rootView;
    private FrameLayout contentContainer;
    /**
     * True from the moment the search icon is tapped until closeSearch runs. While true,
     * refreshPage leaves the action bar alone and the item-update methods also touch the search
     * list.
     */
    boolean isSearching = false;

    /**
     * Bound to the page title area by setSearchActions in folderItemChangedListener, so tapping it
     * opens the page-picker dropdown.
     */
    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDropdownMenu(v);
        }
    };

    /**
     * Only the end of the hide animation matters: closeSearch is deferred until the search bar has
     * finished collapsing.
     */
    OnSearchAnimationStateChangeListenerd searchAnimationListener = new OnSearchAnimationStateChangeListenerd() {
        @Override
        public void onAnimationStart() {
        }

        @Override
        public void onAnimationEnd() {
            closeSearch();
        }
    };

    /**
     * Receives every action bar icon tap for both the root and inner-folder action bars built in
     * folderItemChangedListener.
     */
    protected OnActionIconClickListener actionIconListener = new OnActionIconClickListener() {
        @Override
        public void onIconClick(ActionIconBeen item) {
            // Search order matters: the overlay is shown and the search fragment created before
            // the action bar switches to search mode, because the text listener is taken from that
            // fragment.
            if (item.action == Action.search) {
                DropdownMenuMaker.getInstance().dismissDialog();
                setSearchVisible(1);
                FileSearchListFragment fragment = showSearchFragment();
                isSearching = true;
                if (modeChangeListener != null) {
                    modeChangeListener.onHomeListModeChanged(isSearching);
                }
                // The two branches differ only in the trailing arguments: the enabled variant adds
                // an extra icon whose tap opens the collaborator guide dialog on the search
                // fragment, the other passes none.
                if (ModuleConfig.searchActionEnabled) {
                    ActionBarHelperNew.setSearchMode((BaseActivity) getActivity(), getString(R.string.search_files), fragment.getTextChangeListener(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((BaseActivity) getActivity()).getActionLayoutManager().hideSearch(searchAnimationListener);
                        }
                    }, new OnActionIconClickListener() {
                        @Override
                        public void onIconClick(ActionIconBeen item) {
                            // Looked up again at tap time instead of captured, since the search
                            // fragment may have been removed and recreated by then.
                            FileSearchListFragment fragment = getSearchFragment();
                            if (fragment != null) {
                                fragment.showCollaberGuideDialog();
                            }
                        }
                    });
                } else {
                    ActionBarHelperNew.setSearchModeWithItems((BaseActivity) getActivity(), baseActivity.getString(R.string.search_files), fragment.getTextChangeListener(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((BaseActivity) getActivity()).getActionLayoutManager().hideSearch(searchAnimationListener);
                        }
                    }, null, null);
                }
            } else if (item.action == Action.add || item.action == Action.share || item.action == Action.collaber
                    || item.action == Action.property || item.action == Action.select || item.action == Action.sort_file) {
                // Each of these actions works on the list inside the current switcher; with no
                // switcher present the tap does nothing.
                PageSwitcher switcher = getCurrentSwitcher();
                if (switcher != null) {
                    // Add opens the switcher's own action menu; every other action in this group
                    // first closes any open dropdown. select stops there, as no list call follows
                    // for it.
                    if (item.action == Action.add) {
                        switcher.showActionMenu();
                    } else {
                        DropdownMenuMaker.getInstance().dismissDialog();
                    }
                    FileListFragment fragment = switcher.getCurrentFragment();
                    if (fragment != null) {
                        if (item.action == Action.property) {
                            fragment.showProperty();
                        } else if (item.action == Action.share) {
                            fragment.shareCurrentFolder();
                        } else if (item.action == Action.collaber) {
                            fragment.moveCurrentFolder();
                        } else if (item.action == Action.sort_file) {
                            fragment.showSortDialog();
                        }
                    }
                }
            }
        }
    };

    /**
     * Created on the thread that builds the fragment, so posted runnables run on the main thread.
     */
    protected Handler handler = new Handler();

    public int getCurrentTag() {
        return currentTag;
    }

    /**
     * Folder path waiting for a page switcher to receive it. Filled from the launching intent in
     * onCreate or by openFolderList, and cleared once showAllFolder or showCollabExternalFolder
     * hands it over.
     */
    private ArrayList<FolderItem> pendingItems;

    /**
     * Maps a tag to its show method and records it in currentTag. Any unknown tag, and tag 10
     * without a collaborator, falls through to the all-folder page and is stored as 0, e.g.
     * switchPage(3) or switchPage(10, null) both leave currentTag at 0.
     */
    private void switchPage(int tag, DataTypes.ExternalCoactor externalCoactor) {
        FragmentManager fm = getChildFragmentManager();
        if (4 == tag) {
            showMarkedFolder(fm);
        } else if (5 == tag) {
            showOfflineFolder(fm);
        } else if (6 == tag) {
            showTrashFolder(fm);
        } else if (7 == tag) {
            showPersonalFolder(fm);
        } else if (8 == tag) {
            showCollabFolder(fm);
        } else if (9 == tag) {
            showDepartmentFolder(fm);
        } else if (10 == tag && externalCoactor != null) {
            // The external page is rebuilt only when a different collaborator is requested; if the
            // same collaborator is already shown, the existing switcher stays and only currentTag
            // becomes 10.
            PageSwitcher switcher = getCurrentSwitcher();
            if (!(switcher instanceof CollabExternalFolderPageSwitcher)
                    || !externalCoactor.equals(((CollabExternalFolderPageSwitcher) switcher).getExternalCoactor())) {
                showCollabExternalFolder(fm);
            }
        } else {
            showAllFolder(fm);
            tag = 0;
        }
        currentTag = tag;
    }

    /**
     * Same pattern as the other show methods: reuse the switcher already in the slot if it has the
     * right type, otherwise replace it. The setters that follow then apply to whichever instance
     * results. commit is asynchronous, so a new instance is configured before it is attached.
     */
    private void showOfflineFolder(FragmentManager fm) {
        BaseFragment fragment = (BaseFragment) fm.findFragmentById(R.id.home_file_content);
        if (fragment == null || (!(fragment instanceof OfflineFolderPageSwitcher))) {
            fragment = new OfflineFolderPageSwitcher();
            fm.beginTransaction().replace(R.id.home_file_content, fragment)
                    .commit();
        }
        ((OfflineFolderPageSwitcher) fragment).setPageTag(getString(R.string.menu_downloaded_files));
        ((OfflineFolderPageSwitcher) fragment).setFolderItemChangedListener(folderItemChangedListener);
        fragment.setStateListener(this);
    }

    /**
     * Passes the current page tag and, on the external page, its collaborator to the dropdown so
     * the shown entry can be marked.
     */
    private void showDropdownMenu(View view) {
        PageSwitcher pageFragment = getCurrentSwitcher();
        String tag = "";
        DataTypes.ExternalCoactor coactor = null;
        if (pageFragment != null) {
            tag = pageFragment.getPageTag();
            int tagIndex = getCurrentTag();
            if (tagIndex == 10 && pageFragment instanceof CollabExternalFolderPageSwitcher) {
                coactor = ((CollabExternalFolderPageSwitcher) pageFragment).getExternalCoactor();
            }
        }
        DropdownMenuMaker.getInstance().showFileFilterAll((BaseActivity) getActivity(), tag, coactor, new FolderFilterDialogHolder.OnMenuItemClickedListener() {
            @Override
            public void onMenuItemClicked(View view, String menuName, final Object obj, boolean isChecked) {
                // The switch runs 250 ms later, by which time the fragment may be detached. The
                // guard returns early if the activity is gone, and the catch absorbs
                // IllegalStateException from getString or from a fragment commit after state has
                // been saved.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || getActivity().isFinishing()) return;
                        try {
                            // A collaborator object means an external entry was chosen; it is also
                            // stored as the last choice in settings before switching.
                            if (obj != null && obj instanceof DataTypes.ExternalCoactor) {
                                SettingProvider.setCollabExternalLastChoose(getActivity(), (DataTypes.ExternalCoactor) obj);
                                switchPage(10, (DataTypes.ExternalCoactor) obj);
                            } else {
                                // Menu names are matched against localized strings. A name that
                                // matches none keeps tag 0, so it opens the all-folder page.
                                int tag = 0;
                                if (getString(R.string.menu_all_folder).equals(menuName)) {
                                    tag = 0;
                                } else if (getString(R.string.menu_mark).equals(menuName)) {
                                    tag = 4;
                                } else if (getString(R.string.menu_downloaded_files).equals(menuName)) {
                                    tag = 5;
                                } else if (getString(R.string.menu_trash).equals(menuName)) {
                                    tag = 6;
                                } else if (getString(R.string.menu_persional_folder).equals(menuName)) {
                                    tag = 7;
                                } else if (getString(R.string.menu_collab_folder).equals(menuName)) {
                                    tag = 8;
                                } else if (getString(R.string.menu_department_folder).equals(menuName)) {
                                    tag = 9;
                                }
                                switchPage(tag);
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }, 250);
            }
        });
    }

    /**
     * Trash page: reuses an existing TrashFolderPageSwitcher or replaces the slot with a new one.
     */
    private void showTrashFolder(FragmentManager mFragmentManager) {
        BaseFragment fragment = (BaseFragment) mFragmentManager.findFragmentById(R.id.home_file_content);
        if (fragment == null || (!(fragment instanceof TrashFolderPageSwitcher))) {
            fragment = new TrashFolderPageSwitcher();
            mFragmentManager.beginTransaction().replace(R.id.home_file_content, fragment)
                    .commit();
        }
        ((TrashFolderPageSwitcher) fragment).setPageTag(getString(R.string.menu_trash));
        ((TrashFolderPageSwitcher) fragment).setFolderItemChangedListener(folderItemChangedListener);
        fragment.setStateListener(this);
    }

    /**
     * Marked page: same reuse-or-replace handling as the other show methods.
     */
    private void showMarkedFolder(FragmentManager mFragmentManager) {
        BaseFragment fragment = (BaseFragment) mFragmentManager.findFragmentById(R.id.home_file_content);
        if (fragment == null || (!(fragment instanceof MarkedFolderPageSwitcher))) {
            fragment = new MarkedFolderPageSwitcher();
            mFragmentManager.beginTransaction().replace(R.id.home_file_content, fragment)
                    .commit();
        }
        ((MarkedFolderPageSwitcher) fragment).setPageTag(getString(R.string.menu_mark));
        ((MarkedFolderPageSwitcher) fragment).setFolderItemChangedListener(folderItemChangedListener);
        fragment.setStateListener(this);
    }

    /**
     * 0 hides the search overlay; any other value shows it.
     */
    private void setSearchVisible(int visible) {
        if (visible == 0) {
            rootView.findViewById(R.id.home_file_search).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.home_file_search).setVisibility(View.VISIBLE);
            // Swallows clicks so they do not reach the list underneath
            rootView.findViewById(R.id.home_file_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Personal page: reuses an existing PersionFolderPageSwitcher or replaces the slot with a new
     * one.
     */
    private void showPersonalFolder(FragmentManager mFragmentManager) {
        BaseFragment fragment = (BaseFragment) mFragmentManager.findFragmentById(R.id.home_file_content);
        if (fragment == null || (!(fragment instanceof PersionFolderPageSwitcher))) {
            fragment = new PersionFolderPageSwitcher();
            mFragmentManager.beginTransaction().replace(R.id.home_file_content, fragment)
                    .commit();
        }
        ((PersionFolderPageSwitcher) fragment).setPageTag(getString(R.string.menu_persional_folder));
        ((PersionFolderPageSwitcher) fragment).setFolderItemChangedListener(folderItemChangedListener);
        fragment.setStateListener(this);
    }

    /**
     * Collaboration page: reuses an existing CollabFolderPageSwitcher or replaces the slot with a
     * new one.
     */
    private void showCollabFolder(FragmentManager mFragmentManager) {
        BaseFragment fragment = (BaseFragment) mFragmentManager.findFragmentById(R.id.home_file_content);
        if (fragment == null || (!(fragment instanceof CollabFolderPageSwitcher))) {
            fragment = new CollabFolderPageSwitcher();
            mFragmentManager.beginTransaction().replace(R.id.home_file_content, fragment)
                    .commit();
        }
        ((CollabFolderPageSwitcher) fragment).setPageTag(getString(R.string.menu_collab_folder));
        ((CollabFolderPageSwitcher) fragment).setFolderItemChangedListener(folderItemChangedListener);
        fragment.setStateListener(this);
    }

    /**
     * Unlike the other show methods this one always creates a new switcher, since switchPage has
     * already decided a different collaborator is needed. Its page tag is empty, and pendingItems
     * is passed in before the commit.
     */
    private void showCollabExternalFolder(FragmentManager mFragmentManager) {
        BaseFragment fragment = new CollabExternalFolderPageSwitcher();
        ((CollabExternalFolderPageSwitcher) fragment).setPageTag("");
        ((CollabExternalFolderPageSwitcher) fragment).setFolderItemChangedListener(folderItemChangedListener);
        if (pendingItems != null) {
            ((CollabExternalFolderPageSwitcher) fragment).setItemList(pendingItems);
            pendingItems = null;
        }
        fragment.setStateListener(this);
        mFragmentManager.beginTransaction().replace(R.id.home_file_content, fragment)
                .commit();
    }

    /**
     * Department page: reuses an existing DepartmentFolderPageSwitcher or replaces the slot with a
     * new one.
     */
    private void showDepartmentFolder(FragmentManager mFragmentManager) {
        BaseFragment fragment = (BaseFragment) mFragmentManager.findFragmentById(R.id.home_file_content);
        if (fragment == null || (!(fragment instanceof DepartmentFolderPageSwitcher))) {
            fragment = new DepartmentFolderPageSwitcher();
            mFragmentManager.beginTransaction().replace(R.id.home_file_content, fragment)
                    .commit();
        }
        ((DepartmentFolderPageSwitcher) fragment).setPageTag(getString(R.string.menu_department_folder));
        ((DepartmentFolderPageSwitcher) fragment).setFolderItemChangedListener(folderItemChangedListener);
        fragment.setStateListener(this);
    }

    /**
     * Replaces the slot whenever it holds anything other than an AllFolderPageSwitcher, and also
     * when it holds one of the listed switcher types. Those types therefore never count as the
     * all-folder page, even if they extend it, matching the default case of getPageFragment.
     */
    private void showAllFolder(FragmentManager mFragmentManager) {
        BaseFragment fragment = (BaseFragment) mFragmentManager.findFragmentById(R.id.home_file_content);
        if (fragment == null || ((fragment instanceof CollabFolderPageSwitcher)
                || (fragment instanceof PersionFolderPageSwitcher)
                || (fragment instanceof DepartmentFolderPageSwitcher)
                || (fragment instanceof CollabExternalFolderPageSwitcher)
                || !(fragment instanceof AllFolderPageSwitcher))) {
            fragment = new AllFolderPageSwitcher();
            mFragmentManager.beginTransaction().replace(R.id.home_file_content, fragment)
                    .commit();
        }
        // Any pending folder path is consumed here, so a later call to showAllFolder will not
        // reapply it.
        if (pendingItems != null) {
            ((AllFolderPageSwitcher) fragment).setItemList(pendingItems);
            pendingItems = null;
        }
        ((AllFolderPageSwitcher) fragment).setPageTag(getString(R.string.menu_all_folder));
        ((AllFolderPageSwitcher) fragment).setFolderItemChangedListener(folderItemChangedListener);
        ((AllFolderPageSwitcher) fragment).setResourceLoadedListener(pageResourceListener);
        fragment.setStateListener(this);
    }

    /**
     * Returns null when no search fragment is in the overlay slot.
     */
    public FileSearchListFragment getSearchFragment() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        return (FileSearchListFragment) childFragmentManager.findFragmentById(R.id.home_file_search);
    }

    /**
     * Order matters: isSearching is cleared first so refreshPage actually rebuilds the page action
     * bar, then the overlay is hidden, the keyboard dismissed and the search fragment removed.
     */
    final void closeSearch() {
        isSearching = false;
        refreshPage(currentTag);
        setSearchVisible(0);
        SystemHelper.hideSoftInput(contentContainer);
        FragmentManager childFragmentManager = getChildFragmentManager();
        BaseFragment searchFragment = (BaseFragment) childFragmentManager.findFragmentById(R.id.home_file_search);
        if (searchFragment != null)
            childFragmentManager.beginTransaction().remove(searchFragment).commit();
        if (modeChangeListener != null) {
            modeChangeListener.onHomeListModeChanged(false);
        }
        // Because the removal commit is asynchronous, the fragment can still be found here; its
        // listeners are detached so it no longer calls back into this fragment.
        FileSearchListFragment fragment = getSearchFragment();
        if (fragment != null) {
            fragment.setRefreshListener((OnSearchListRefreshedListener) null);
            fragment.setStateListener((BaseFragment.OnFragmentStateChangedListener) null);
        }
    }

    /**
     * Returns the list inside the switcher only if that switcher matches currentTag, so a mismatch
     * between tag and slot yields null.
     */
    private BaseFragment getCurrentListFragment() {
        Fragment fragment = getPageFragment(currentTag);
        if (fragment != null && fragment instanceof PageSwitcher) {
            return ((PageSwitcher) fragment).getCurrentFragment();
        }
        return null;
    }

    /**
     * Called back by child page switchers and the search fragment through setStateListener;
     * re-syncs the action bar with the current page.
     */
    @Override
    public void onFragmentResumed() {
        refreshPage(currentTag);
    }

    /**
     * Public entry that never targets a specific external collaborator, so tag 10 here always
     * lands on the all-folder page.
     */
    public void switchPage(int tabIndex) {
        switchPage(tabIndex, (DataTypes.ExternalCoactor) null);
    }

    public void setPageResourceLoadedListener(PageResourceLoadedListener listener) {
        this.pageResourceListener = listener;
    }

    public void setModeChangeListener(OnHomeListModeChangeListener listener) {
        this.modeChangeListener = listener;
    }

    /**
     * Despite the name, the item is removed from the current page list and, while searching, from
     * the search list as well.
     */
    public void onItemAdded(BaseItem item) {
        BaseFragment fragment = getCurrentListFragment();
        if (fragment != null && fragment instanceof FileListFragment) {
            ((FileListFragment) fragment).removeItemFromList(item);
        }
        if (isSearching) {
            FileSearchListFragment searchFragment = getSearchFragment();
            if (searchFragment != null) {
                searchFragment.removeItemFromList(item);
            }
        }
    }

    /**
     * Updates the item in place in the current list and, while searching, in the search list.
     * needRefresh additionally rebuilds the action bar for the current page.
     */
    public void refreshItem(BaseItem item, boolean needRefresh) {
        BaseFragment fragment = getCurrentListFragment();
        if (fragment != null && fragment instanceof FileListFragment) {
            ((FileListFragment) fragment).refreshItem(item);
        }
        if (isSearching) {
            FileSearchListFragment searchFragment = getSearchFragment();
            if (searchFragment != null) {
                searchFragment.refreshItem(item);
            }
        }
        if (needRefresh) {
            refreshPage(currentTag);
        }
    }

    /**
     * itemLists is a folder path whose last entry is the folder to open; it must be non-empty or
     * get throws. The owner of that folder decides whether it opens on the all-folder page or on
     * an external collaborator's page.
     */
    public void openFolderList(ArrayList<FolderItem> itemLists) {
        FolderItem top = itemLists.get(itemLists.size() - 1);
        List<DataTypes.ExternalCoactor> externalCoactors = SettingProvider.getCollabExternalCoactorList(getActivity());
        DataTypes.ExternalCoactor externalCoactor = null;
        // Matching rule: an owner with a positive enterprise id matches a collaborator only by
        // enterprise id, otherwise only by user id. For example, an owner with enterprise id 12
        // matches the first collaborator whose enterprise id is 12, and one with enterprise id 0
        // and user id 7 matches the first whose user id is 7.
        if (externalCoactors != null) {
            User user = top.getOwned_by();
            if (user != null) {
                for (DataTypes.ExternalCoactor coactor : externalCoactors) {
                    if (user.getEnterprise_id() > 0) {
                        if (coactor.enterprise != null && user.getEnterprise_id() == coactor.enterprise.id) {
                            externalCoactor = coactor;
                            break;
                        } else {
                            continue;
                        }
                    } else {
                        if (coactor.user != null && user.getId() == coactor.user.getId()) {
                            externalCoactor = coactor;
                            break;
                        }
                    }
                }
            }
        }
        // Kept as pending in case the target switcher has to be created; cleared again when an
        // existing switcher can take the path directly.
        pendingItems = itemLists;
        if (externalCoactor == null) {
            AllFolderPageSwitcher switcher = (AllFolderPageSwitcher) getPageFragment(0);
            if (switcher != null) {
                switcher.setFolderList(itemLists);
                pendingItems = null;
            }
            switchPage(0);
        } else {
            SettingProvider.setCollabExternalLastChoose(getActivity(), externalCoactor);
            // The existing external switcher is reused only if it shows the same collaborator;
            // otherwise switchPage builds a new one, which picks up pendingItems.
            CollabExternalFolderPageSwitcher switcher = (CollabExternalFolderPageSwitcher) getPageFragment(10);
            if (switcher != null && externalCoactor.equals(switcher.getExternalCoactor())) {
                switcher.setFolderList(itemLists);
                pendingItems = null;
            }
            switchPage(10, externalCoactor);
        }
    }

    /**
     * Replaces the items shown in the current switcher's list; does nothing if there is no
     * switcher or no list.
     */
    public void updateList(ArrayList<BaseItem> data, boolean isAnimation, boolean isSilence) {
        PageSwitcher switcher = getCurrentSwitcher();
        if (switcher != null) {
            FileListFragment fragment = switcher.getCurrentFragment();
            if (fragment != null) {
                fragment.refreshAdapterItems(data, isAnimation, isSilence);
            }
        }
    }

    /**
     * True only when a switcher is present and its current folder equals item; item must not be
     * null.
     */
    public boolean isCurrentFolder(FolderItem item) {
        PageSwitcher switcher = getCurrentSwitcher();
        return switcher != null && item.equals(switcher.getCurrentItem());
    }

    @Override
    public void onFragmentDestroyed() {
    }

    @Override
    protected String getPageName() {
        return HomeFolderFragment.class.toString();
    }

    /**
     * Rebuilds the action bar whenever a switcher reports a folder change. Depth 1 is a page root
     * and gets the search-style bar with the page picker; deeper folders get the item bar with
     * menu and back listeners.
     */
    private OnFolderItemChangedListener folderItemChangedListener = new OnFolderItemChangedListener() {
        @Override
        public void onFolderItemChanged(FolderItem currentItem, View.OnClickListener menuListener, View.OnClickListener backListener, String pageTag, int depth) {
            // Skips updates while this fragment's view is missing or not shown, so a hidden home
            // page cannot overwrite another page's action bar.
            if (getView() == null || !getView().isShown()) return;
            // Edit is allowed only with upload permission, and then on the all or personal page at
            // any depth, or on any other page only below its root. For example, the collaboration
            // page at depth 1 gives false and at depth 2 gives true.
            boolean canEdit = false;
            if (PermissionsManager.canUpload(currentItem.parsePermissions()) && ((getString(R.string.menu_all_folder).equals(pageTag)
                    || getString(R.string.menu_persional_folder).equals(pageTag))
                    || (!getString(R.string.menu_all_folder).equals(pageTag)
                    && !getString(R.string.menu_persional_folder).equals(pageTag)
                    && depth > 1))) {
                canEdit = true;
            }

            if (depth == 1) {
                // At a page root the switcher is reset before the bar is rebuilt.
                PageSwitcher switcher = getCurrentSwitcher();
                if (switcher != null) {
                    switcher.onPageReset();
                }
                ActionBarHelperNew.setSearchActions((BaseActivity) getActivity(), pageTag, searchClickListener,
                        actionIconListener, canEdit, true);
            } else {
                ActionBarHelperNew.setItemActions((MainActivity) getActivity(), currentItem, menuListener,
                        actionIconListener, true, backListener, canEdit, true);
            }
        }
    };

    /**
     * Re-binds the folder listener on the switcher for index and, unless searching, replays its
     * current folder through that listener to refresh the action bar. Nothing happens if the slot
     * does not hold the switcher type index asks for.
     */
    public void refreshPage(int index) {
        PageSwitcher currentSwitcher = (PageSwitcher) getPageFragment(index);
        if (currentSwitcher != null) {
            currentSwitcher.setFolderItemChangedListener(folderItemChangedListener);
        }
        if (!isSearching && currentSwitcher != null) {
            FolderItem currentItem = currentSwitcher.getCurrentItem();
            if (currentItem != null) {
                folderItemChangedListener.onFolderItemChanged(currentItem, currentSwitcher.getMenuListener(),
                        currentSwitcher.getBackListener(), currentSwitcher.getPageTag(), currentSwitcher.getDepth());
            }
        }

    }

    /**
     * Refreshes the folder in the current list, then rebuilds the action bar in case its
     * permissions or name changed.
     */
    public void refreshFolder(FolderItem folderItem) {
        BaseFragment fragment = getCurrentListFragment();
        if (fragment != null && fragment instanceof FileListFragment) {
            ((FileListFragment) fragment).refreshItem(folderItem);
        }
        refreshPage(currentTag);
    }


    /**
     * While searching, each item is refreshed in the search list and the page list is left
     * untouched; otherwise the items are removed through removeItemsFromLists. Null or empty input
     * does nothing.
     */
    public void removeItems(ArrayList<BaseItem> data) {
        if (data != null && data.size() > 0) {
            if (isSearching && getSearchFragment() != null) {
                for (BaseItem folderItem : data) {
                    getSearchFragment().refreshItem(folderItem);
                }
            } else {
                removeItemsFromLists(data);
            }
        }
    }

    /**
     * Returns the slot's fragment only if its type matches tag i, else null. Any tag not listed,
     * including 0, is treated as the all-folder page.
     */
    public BaseFragment getPageFragment(int i) {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.home_file_content);
        switch (i) {
            case 4:
                return fragment instanceof MarkedFolderPageSwitcher ? (BaseFragment) fragment : null;
            case 6:
                return fragment instanceof TrashFolderPageSwitcher ? (BaseFragment) fragment : null;
            case 5:
                return fragment instanceof OfflineFolderPageSwitcher ? (BaseFragment) fragment : null;
            case 7:
                return fragment instanceof PersionFolderPageSwitcher ? (BaseFragment) fragment : null;
            case 8:
                return fragment instanceof CollabFolderPageSwitcher ? (BaseFragment) fragment : null;
            case 10:
                return fragment instanceof CollabExternalFolderPageSwitcher ? (BaseFragment) fragment : null;
            case 9:
                return fragment instanceof DepartmentFolderPageSwitcher ? (BaseFragment) fragment : null;
            default:
                return (fragment instanceof AllFolderPageSwitcher)
                        && !(fragment instanceof CollabFolderPageSwitcher)
                        && !(fragment instanceof PersionFolderPageSwitcher)
                        && !(fragment instanceof CollabExternalFolderPageSwitcher)
                        && !(fragment instanceof DepartmentFolderPageSwitcher)
                        ? (BaseFragment) fragment : null;
        }
    }

    @Override
    public void onFragmentPaused() {

    }

    /**
     * Removes the items from the current page list and, while searching, also from the search
     * list; null or empty input does nothing.
     */
    public void removeItemsFromLists(ArrayList<BaseItem> data) {
        if (data != null && data.size() > 0) {
            BaseFragment fragment = getCurrentListFragment();
            if (fragment != null && fragment instanceof FileListFragment) {
                ((FileListFragment) fragment).removeItemsFromList((List) data);
            }
            if (isSearching && getSearchFragment() != null) {
                getSearchFragment().removeItemsFromList((List) data);
            }
        }
    }

    /**
     * Refreshes each item in the current page list and, while searching, in the search list too;
     * null or empty input does nothing.
     */
    public void refreshItems(ArrayList<BaseItem> items) {
        if (items != null && items.size() > 0) {
            BaseFragment fragment = getCurrentListFragment();
            if (fragment != null && fragment instanceof FileListFragment) {
                for (BaseItem item : items) {
                    ((FileListFragment) fragment).refreshItem(item);
                }
            }
            if (isSearching && getSearchFragment() != null) {
                for (BaseItem item : items) {
                    getSearchFragment().refreshItem(item);
                }
            }
        }
    }

    /**
     * Passes the hide on to the current switcher so it can react as well.
     */
    @Override
    public void onPageHidden() {
        super.onPageHidden();
        PageSwitcher switcher = getCurrentSwitcher();
        if (switcher != null) {
            switcher.onPageHidden();
        }
    }

    /**
     * Back is consumed in this order: close an open search, let the switcher go up a level, then
     * fall back to the all-folder page. It returns false only on the all-folder page when the
     * switcher did not handle it.
     */
    public boolean handleBackPressed() {
        boolean isHandle = false;
        PageSwitcher switcher = getCurrentSwitcher();
        if (isSearching) {
            closeSearch();
            isHandle = true;
        } else {
            if (switcher != null) {
                isHandle = switcher.handleBackPressed();
            }
            if (!isHandle && getCurrentTag() != 0) {
                switchPage(0);
                isHandle = true;
            }
        }
        return isHandle;
    }

    /**
     * Reuses an existing search fragment or creates one scoped to the current folder under the
     * "ItemInfo" argument. Creating one needs a current switcher, or getCurrentSwitcher() returns
     * null and the call throws.
     */
    public FileSearchListFragment showSearchFragment() {
        FileSearchListFragment fragment = getSearchFragment();
        if (fragment == null) {
            fragment = new FileSearchListFragment();
            Bundle args = new Bundle();
            args.putSerializable("ItemInfo", getCurrentSwitcher().getCurrentItem());
            fragment.setArguments(args);
            FragmentManager childFragmentManager = getChildFragmentManager();
            childFragmentManager.beginTransaction().replace(R.id.home_file_search, fragment).commit();
        }
        // The refresh listener is set again on every call, so a reused fragment also reports back
        // here.
        fragment.setRefreshListener(new OnSearchListRefreshedListener() {
            @Override
            public void onKeywordChanged(String keywords) {
                if (keywords == null || "".equals(keywords)) {
                    getSearchFragment().setBlankImageVisible(false);
                }
            }

            @Override
            public void onResultsUpdated(String keywords, int count, boolean append) {
                FileSearchListFragment fragment = getSearchFragment();
                if (keywords != null && keywords.length() > 0) {
                    // Results for a non-empty keyword make sure the overlay is visible before the
                    // blank image is turned on.
                    if (!rootView.findViewById(R.id.home_file_search).isShown()) {
                        setSearchVisible(1);
                    }
                    fragment.setBlankImageVisible(true);

                } else {
                    fragment.setBlankImageVisible(false);
                }
            }
        });
        fragment.setStateListener(this);
        return fragment;
    }

    /**
     * Returns null when the slot is empty or holds something that is not a PageSwitcher.
     */
    public PageSwitcher getCurrentSwitcher() {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.home_file_content);
        return fragment != null && fragment instanceof PageSwitcher ? (PageSwitcher) fragment : null;
    }

    /**
     * Calls refreshPage(false) on the current list to leave edit mode; does nothing if there is no
     * list.
     */
    public void exitEditMode() {
        Fragment fragment = getCurrentListFragment();
        if (fragment != null && fragment instanceof FileListFragment) {
            ((FileListFragment) fragment).refreshPage(false);
        }
    }

    /**
     * Despite the name, this asks the current switcher to navigate up or finish rather than
     * reload.
     */
    public void refreshCurrentSwitcher() {
        PageSwitcher switcher = getCurrentSwitcher();
        if (switcher != null) {
            switcher.navigateUpOrFinish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rebuilds the view state after creation: the search overlay if searching, otherwise the
        // page for currentTag, which may have been restored from saved state.
        if (isSearching) {
            setSearchVisible(1);
            showSearchFragment();
        } else {
            setSearchVisible(0);
            switchPage(currentTag);
            refreshPage(currentTag);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to a switcher that is not being removed, so a switcher on its
        // way out is not sent the result.
        PageSwitcher switcher = getCurrentSwitcher();
        if (switcher != null && !switcher.isRemoving()) {
            switcher.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A folder path passed with the launching intent under "ItemLists" becomes pending and is
        // later opened by the page switcher that showAllFolder or showCollabExternalFolder
        // installs.
        if (getActivity().getIntent() != null) {
            pendingItems = (ArrayList<FolderItem>)
                    getActivity().getIntent().getSerializableExtra("ItemLists");
        }
        if (savedInstanceState != null) {
            currentTag = savedInstanceState.getInt("CurrentTAG", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied from
        // the container.
        rootView = (FrameLayout) inflater.inflate(R.layout.home_folderlist, null);
        contentContainer = (FrameLayout) rootView.findViewById(R.id.home_file_content);
        ((FrameLayout) rootView.findViewById(R.id.home_file_search)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && isSearching) {
                    closeSearch();
                }
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("CurrentTAG", currentTag);
    }
}

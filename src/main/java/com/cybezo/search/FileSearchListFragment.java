/*
 * Shows paged remote search results for a keyword, either across everything or within the folder
 * passed as the "ItemInfo" argument. Text changes arrive through textChangeListener, which stores
 * the keyword, shows or hides the root view and calls showCollaberGuideDialog to clear the results
 * and call refreshPage. loadPageBundle builds the request from keyword, getNextPageNumber and
 * getCurrentFolderId. savePageResult passes the result to showSearchResult on the UI thread, which
 * replaces the list for page 1 and appends later pages. searchResult holds the latest page and
 * drives paging, and the scroll listener requests the next page near the bottom while pages
 * remain.
 */
package com.cybezo.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.common.Blankpage;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.adapter.FileListAdapter;
import com.cybezo.folderlist.common.FileListFragment;
import com.cybezo.folderlist.filemenuibar.MenuItemBeen;
import com.cybezo.folderlist.filemenuibar.listener.OnItemClickedListener;
import com.cybezo.folderlist.filemenuibar.listener.OnItemMenuClickedListener;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes.SearchResultBundle;
import com.cybezo.model.SearchItem;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.LocalItem;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.PageResultBundle;
import com.cybezo.utils.FileItemsList;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FileSearchListFragment extends FileListFragment {
    /**
     * Read from the fragment arguments in onCreate; it is the folder used when the search is
     * limited to the current folder.
     */
    protected FolderItem scopeFolder;
    public String keyword;
    /**
     * The latest loaded page; null means nothing has been loaded, so paging restarts at page 1.
     */
    protected SearchResultBundle searchResult;
    /**
     * Updated on every scroll to the first visible index plus the visible count plus 9.
     */
    int scrollThreshold;
    private OnSearchListRefreshedListener refreshListener;
    private OnSearchTextChangeListener textChangeListener = new OnSearchTextChangeListener() {
        @Override
        public boolean onSearchTextChanged(String text) {
            FileSearchListFragment.this.keyword = text;
            // A null or empty keyword hides the whole root view; any other text shows it.
            if (FileSearchListFragment.this.keyword == null || FileSearchListFragment.this.keyword.length() <= 0) {
                FileSearchListFragment.this.setBlankImageVisible(false);
            } else {
                FileSearchListFragment.this.setBlankImageVisible(true);
            }
            // Every text change, clearing included, drops the old results and starts a fresh load.
            FileSearchListFragment.this.showCollaberGuideDialog();
            return true;
        }
    };

    // -1 when the search is not limited to the current folder
    private long getCurrentFolderId() {
        // Compares the action layout's selected label with the current_folder string; the isAdded
        // check keeps getString and getActivity from running while the fragment is detached.
        if (isAdded() && getString(R.string.current_folder).equals(((BaseActivity) getActivity()).getActionLayoutManager().getSelectedText())) {
            // If the current-folder scope is selected but there is no scope folder, 0 is returned
            // rather than -1.
            return this.scopeFolder != null ? this.scopeFolder.getId().longValue() : 0;
        } else {
            return -1;
        }
    }

    public void showCollaberGuideDialog() {
        // Clearing searchResult first makes getNextPageNumber return 1, so the reload starts at
        // page 1 and showSearchResult replaces the list instead of appending to it.
        this.searchResult = null;
        this.adapter.setItems(null);
        setCountVisible(false);
        showLoading();
        hideEmptyView();
        refreshPage(false);
    }

    protected SearchResultBundle loadSearchPage(long folderId, String filterName, int pageNumber, int size) {
        // Returns null by default; loadPageItems delegates here, so subclasses can supply their
        // own paging.
        return null;
    }

    protected int getNextPageNumber() {
        // Traced: after page 2 of 5 it returns 3; after page 5 of 5 it goes back to 1; with no
        // result yet it returns 1.
        if (this.searchResult == null || this.searchResult.page_number >= this.searchResult.page_count) {
            return 1;
        }
        return this.searchResult.page_number + 1;
    }

    protected SearchResultBundle searchRemote(CharSequence keyword, int pageNumber, long folderId) {
        SearchResultBundle res = null;
        // An empty or null keyword skips the network and returns null.
        if (!TextUtils.isEmpty(keyword)) {
            // The keyword is lowercased before it is sent.
            String lowerKeyword = keyword.toString().toLowerCase();
            res = NetworkManager.initInstance(this.baseActivity).searchItems(lowerKeyword, pageNumber, folderId, new ExceptionHandleCallBack() {
                @Override
                public boolean handleException(NetworkException exception) {
                    // Returns true for every NetworkException; res is then whatever searchItems
                    // returns.
                    return true;
                }
            });
        }
        return res;
    }

    @Override
    protected PageResultBundle<SearchResultBundle> loadPageBundle(long folderId, String pageName, int pageNumber) {
        // The folderId, pageName and pageNumber arguments are ignored; the request uses the fields
        // instead.
        SearchResultBundle result = searchRemote(this.keyword, getNextPageNumber(), getCurrentFolderId());
        // The success flag is true only when a result came back.
        return new PageResultBundle(0, -1, result, result != null);
    }

    public OnSearchTextChangeListener getTextChangeListener() {
        return this.textChangeListener;
    }

    @Override
    protected ArrayList<BaseItem> loadItemsFromLibrary(long folderId, String pageName) {
        return null;
    }

    @Override
    protected void notifyPageLoaded(int typeId, boolean success) {
        super.notifyPageLoaded(typeId, success);
        // The count is hidden after every page load, whatever the base class showed.
        setCountVisible(false);
    }

    protected void showSearchResult(SearchResultBundle result) {
        if (result != null) {
            this.searchResult = result;
            if (this.searchResult == null || this.searchResult.items == null) {
                // A page without items shows the empty view but still becomes searchResult, so
                // paging reflects it.
                showEmptyView();
            } else {
                FileItemsList fileItemsList = new FileItemsList();
                fileItemsList.addAll(Arrays.asList(this.searchResult.items));
                // Page 1 or lower replaces the list; later pages are appended, so page 3 adds to
                // the rows of pages 1 and 2.
                if (this.searchResult.page_number <= 1) {
                    this.adapter.setItems(fileItemsList);
                } else {
                    this.adapter.appendItems(fileItemsList);
                }
                if (isEmpty()) {
                    showEmptyView();
                } else {
                    hideEmptyView();
                }
            }
        } else {
            showEmptyView();
        }
        if (this.refreshListener != null) {
            // The count reported is the size of the latest page, not of the whole list: 20 rows
            // then a 15-row page 2 reports 15.
            this.refreshListener.onResultsUpdated(this.keyword, (this.searchResult == null || this.searchResult.items == null) ? 0 : this.searchResult.items.length, isEmpty());
        }
        // Loading is hidden on every path through this method.
        hideLoading();
        setCountVisible(false);
    }

    public void setRefreshListener(OnSearchListRefreshedListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public void removeItemsFromList(List items) {
        removeItemsWithAnimation(items, new Runnable() {
            @Override
            public void run() {
                // Runs after the removal animation, so the empty check sees the list without the
                // removed items.
                if (FileSearchListFragment.this.isEmpty()) {
                    FileSearchListFragment.this.showEmptyView();
                }
                FileSearchListFragment.this.setCountVisible(false);
            }
        });
        setCountVisible(false);
    }

    @Override
    public void loadData(boolean loadMore, boolean requestNet) {
    }

    @Override
    public void cancelPendingTasks() {
    }

    @Override
    protected FileListAdapter createAdapter(boolean isMultiSelectModeOn, boolean isPreSelected) {
        // The adapter is created and attached only once; the listeners below are reattached on
        // every call.
        if (this.adapter == null) {
            this.adapter = new FileListAdapter(getActivity());
            this.listView.setAdapter(this.adapter);
        }
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page when scrolling stops (state 0 is idle), the end is reached
                // and pages remain. Traced: with 20 rows, first visible 8 and 3 visible, the
                // threshold is 8+3+9=20, equal to the count, so page 2 of 4 loads.
                if (((FileSearchListFragment.this.scrollThreshold == FileSearchListFragment.this.adapter.getCount()) || FileSearchListFragment.this.listView.getLastVisiblePosition() == FileSearchListFragment.this.listView.getCount() - 1) && scrollState == 0 && FileSearchListFragment.this.searchResult != null && FileSearchListFragment.this.searchResult.page_number < FileSearchListFragment.this.searchResult.page_count) {
                    FileSearchListFragment.this.refreshPage(false);
                    // The loading toast is shown each time a next page is requested.
                    MessageBoxFactory.showInfoToast(FileSearchListFragment.this.getActivity(), FileSearchListFragment.this.getString(R.string.loading));
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts as reaching the end nine items before the last one is visible
                FileSearchListFragment.this.scrollThreshold = (firstVisibleItem + visibleItemCount) + 9;
            }
        });
        this.adapter.setSelectChangeListener(null);
        this.adapter.setItemClickListener(new OnItemClickedListener() {
            public void handleLocalItemClick(LocalItem localItem) {
            }

            @Override
            public void onItemClicked(Object item) {
                // handleLocalItemClick is empty, so a plain item click only casts the item to
                // LocalItem.
                handleLocalItemClick((LocalItem) item);
            }

            @Override
            public void onItemSelected(Object localItem) {
                // Selecting an item is the path that opens it.
                handleItemClick((BaseItem) localItem);
            }

            public void handleItemClick(BaseItem item) {
                // Folders open in the file browser only with view permission; files open in the
                // previewer only with preview permission; otherwise a toast explains the denial.
                if (item.isFolder()) {
                    if (PermissionsManager.canView(item.parsePermissions())) {
                        CybezoRedirector.startFileBrowserForResult(FileSearchListFragment.this.getActivity(), (FolderItem) item, true, 29);
                        return;
                    } else {
                        MessageBoxFactory.showInfoToast(FileSearchListFragment.this.getActivity(), FileSearchListFragment.this.getString(R.string.no_access_to_open_folder));
                        return;
                    }
                } else if (PermissionsManager.canPreview(item.parsePermissions())) {
                    CybezoRedirector.startPreviewBrowser(FileSearchListFragment.this.getActivity(), (FileItem) item, false, null, null);
                    return;
                } else {
                    MessageBoxFactory.showInfoToast(FileSearchListFragment.this.getActivity(), FileSearchListFragment.this.getString(R.string.no_access_to_preview_file));
                    return;
                }
            }
        });
        this.adapter.setItemMenuClickListener(new OnItemMenuClickedListener<BaseItem>() {
            @Override
            public void onMenuItemClicked(BaseItem item, MenuItemBeen menuItem) {
                if (item instanceof SearchItem) {
                    // Search results are converted to a folder or file item before the base class
                    // handles the menu action.
                    FileSearchListFragment.this.onMenuItemClick(item.isFolder() ? ((SearchItem) item).convertToFolder() : ((SearchItem) item).convertToFile(), menuItem.text);
                } else {
                    FileSearchListFragment.this.onMenuItemClick(item, menuItem.text);
                }
            }

            @Override
            public void onMenuItemsClicked(BaseItem item, ArrayList<MenuItemBeen> menuItems) {
                // The soft keyboard is hidden before the menu opens; removeMenuItems gets an empty
                // list of names.
                SystemHelper.hideSoftInput(FileSearchListFragment.this.rootView);
                FileSearchListFragment.this.removeMenuItems(menuItems, new String[0]);
                FileSearchListFragment.this.showMoreMenu(item, menuItems);
            }
        });
        // Search results never use multi-select, and labels follow isPreSelected.
        this.adapter.setMultiSelectMode(false);
        this.adapter.setLabelVisible(isPreSelected);
        this.adapter.notifyDataSetChanged();
        return this.adapter;
    }

    @Override
    protected Object loadPageItems(long folderId, String filterName, int pageNumber, int size) {
        // Delegates to loadSearchPage, which returns null unless a subclass overrides it.
        return loadSearchPage(folderId, filterName, pageNumber, size);
    }

    @Override
    protected void savePageResult(boolean loadMore, final long folderId, String filterName, final HashMap result) {
        // Only load-more results are shown, and only while the activity is alive; the page is read
        // from key 0 of the result map.
        if (loadMore && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FileSearchListFragment.this.showSearchResult((SearchResultBundle) result.get(Integer.valueOf(0)));
                }
            });
        }
    }

    @Override
    public View createEmptyView() {
        return Blankpage.createBlankPageWithText(getActivity(), getString(R.string.noresult));
    }

    public void setBlankImageVisible(boolean visible) {
        // Does nothing before the root view exists.
        if (this.rootView != null) {
            if (visible) {
                this.rootView.setVisibility(View.VISIBLE);
            } else {
                this.rootView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected String getPageName() {
        return FileSearchListFragment.class.getSimpleName();
    }

    @Override
    public void onItemRenamed(BaseItem item) {
        // Clears highlighted_name before the base class handles the rename.
        if (item instanceof SearchItem) {
            ((SearchItem) item).highlighted_name = null;
        }
        super.onItemRenamed(item);
    }

    @Override
    public void showEmptyView() {
        ImageView imageView = (ImageView) this.emptyView.findViewById(R.id.blank_image);
        TextView textView = (TextView) this.emptyView.findViewById(R.id.blank_text);
        // With no keyword the blank image and text are hidden and the base empty view is not
        // shown.
        if (this.keyword == null || "".equals(this.keyword)) {
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        super.showEmptyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments holding a FolderItem under "ItemInfo"; getArguments must not be null.
        this.scopeFolder = (FolderItem) getArguments().getSerializable("ItemInfo");
        // Turns off cache loading, so results always come from the network.
        this.loadFromCache = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The keyword is still null here, so showEmptyView only hides the blank image and text.
        showEmptyView();
        hideLoading();
        setCountVisible(false);
        // Pull-to-refresh is off; reloads come from text changes and scrolling.
        this.refreshLayout.setEnabled(false);
        setBlankImageVisible(false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.refreshListener != null) {
            // On each resume the listener is told the current keyword, which may be null.
            this.refreshListener.onKeywordChanged(this.keyword);
        }
    }
}

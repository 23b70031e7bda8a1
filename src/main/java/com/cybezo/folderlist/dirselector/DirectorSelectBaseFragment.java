/*
 * List page of the folder picker that shows only the subfolders of one folder, with no editing,
 * labels or multi-select. Tapping an entry asks the request listener to open that folder.
 * loadPageBundle fetches page 0 with the filter type and reports the child count. loadPageItems
 * fetches later pages through loadFolderBundle. savePageResult merges all pages in page order,
 * keeps only folders, sorts them below the root and hands them to loadItems.
 */
package com.cybezo.folderlist.dirselector;

import android.view.View;

import com.cybezo.common.Blankpage;
import com.cybezo.folderlist.adapter.FileListAdapter;
import com.cybezo.folderlist.callback.OnListSelectChangeListener;
import com.cybezo.folderlist.common.FileListFragment;
import com.cybezo.folderlist.common.PageSwitcher;
import com.cybezo.folderlist.filemenuibar.listener.OnItemClickedListener;
import com.cybezo.folderlist.filemenuibar.listener.OnItemMenuClickedListener;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.JSONItem;
import com.cybezo.model.item.LocalItem;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.sort.BaseItemSort;
import com.cybezo.taskpoll.PageResultBundle;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DirectorSelectBaseFragment extends FileListFragment {
    @Override
    protected FileListAdapter createAdapter(boolean hasEditMode, boolean hasLabel) {
        // The adapter is created and attached only once, but its listeners and modes are reset on
        // every call.
        if (adapter == null) {
            adapter = new FileListAdapter(getActivity());
            listView.setAdapter(adapter);
        }
        // The select and item-menu listeners are cleared and multi-select and labels are turned
        // off, so entries can only be opened.
        adapter.setSelectChangeListener((OnListSelectChangeListener) null);
        adapter.setTransferEventListener(transferListener);
        adapter.setItemClickListener(new OnItemClickedListener<BaseItem, LocalItem>() {
            @Override
            public void onItemSelected(BaseItem item) {
                if (requestNewFragmentListener != null) {
                    // The cast relies on savePageResult adding only converted folders to the list.
                    requestNewFragmentListener.onNewFolderRequested((FolderItem) item);
                }
            }

            @Override
            public void onItemClicked(LocalItem item) {

            }
        });
        adapter.setItemMenuClickListener((OnItemMenuClickedListener) null);
        adapter.setMultiSelectMode(false);
        adapter.setLabelVisible(false);
        adapter.setPermissionCheck(true);
        adapter.notifyDataSetChanged();
        return adapter;
    }

    /**
     * Fetches one page of a folder's children by id, permission filter, position and size. Errors
     * go to handleNetworkError first and to the generic handler otherwise.
     */
    protected DataTypes.FolderItemBundle loadFolderBundle(long folderId, String folderPermission, int pagePosition, int pageSize) {
        return NetworkManager.initInstance(baseActivity).getFolderItems(
                folderId, folderPermission, pagePosition, pageSize,
                new ExceptionHandleCallBack() {
                    @Override
                    public boolean handleException(NetworkException e) {
                        if (!handleNetworkError(e)) {
                            DirectorSelectBaseFragment.this.handleException(e);
                        }
                        return false;
                    }
                });
    }

    @Override
    public void loadData(boolean pullToRefresh, boolean hasEditMode) {

    }

    @Override
    protected PageResultBundle<DataTypes.FolderItemBundle> loadPageBundle(long folderId, String filterType, int pageSize) {
        // The first page always starts at position 0.
        DataTypes.FolderItemBundle folderItemBundle = NetworkManager.initInstance(baseActivity).getFolderItems(
                folderId, filterType, 0, pageSize,
                new ExceptionHandleCallBack() {
                    @Override
                    public boolean handleException(NetworkException e) {
                        if (!handleNetworkError(e)) {
                            DirectorSelectBaseFragment.this.handleException(e);
                        }
                        return false;
                    }
                });
        if (folderItemBundle != null) {
            // The bundle's collaboration flags are forwarded to runOnUiUpdate only when a bundle
            // came back.
            runOnUiUpdate(folderItemBundle.is_invited_collab_folder, folderItemBundle.is_owned_collab_folder, folderItemBundle.is_external_collab_folder);
        }
        // A failed request yields (0, 200, null, false). A successful one takes its total from
        // children_count.
        return new PageResultBundle<>(folderItemBundle == null ? 0 : folderItemBundle.children_count, 200, folderItemBundle, folderItemBundle != null);
    }

    @Override
    protected ArrayList<BaseItem> loadItemsFromLibrary(long folderId, String filterType) {
        // There is no local library source, so items come only from the network pages.
        return null;
    }

    @Override
    protected void savePageResult(boolean hasData, long folderId, String filterType, HashMap pageMap) {
        ArrayList<FolderItem> items = new ArrayList<FolderItem>();
        // When hasData is false, an empty list is still passed to loadItems.
        if (hasData) {
            ArrayList<Integer> pageArray = new ArrayList<>();
            pageArray.addAll(pageMap.keySet());
            // HashMap keys have no set order, so page keys are sorted first. For example, keys {2,
            // 0, 1} are read as 0, 1, 2 to keep the server order.
            Collections.sort(pageArray);
            for (Integer page : pageArray) {
                DataTypes.FolderItemBundle folderItemBundle = (DataTypes.FolderItemBundle) pageMap.get(page.intValue());
                if (folderItemBundle != null && folderItemBundle.items != null) {
                    for (JSONItem jsonItem : folderItemBundle.items) {
                        // Non-folder entries are dropped, so the picker lists folders only.
                        if (jsonItem.isFolder()) {
                            items.add(jsonItem.convertToFolder());
                        }
                    }
                }
            }
            //sort
            if (!PageSwitcher.isRoot(getFolderItem())) {
                BaseItemSort sort = SettingProvider.getFileListSort(getActivity());
                if (sort != null) {
                    Collections.sort(items, sort.comparator());
                }
            }
        }
        loadItems(items, true);
    }

    @Override
    protected Object loadPageItems(long folderId, String filterType, int pagePosition, int pageSize) {
        return loadFolderBundle(folderId, filterType, pagePosition, pageSize);
    }

    @Override
    public void cancelPendingTasks() {

    }

    @Override
    public View createEmptyView() {
        return Blankpage.createBlankPageWithText(getActivity(),
                getString(R.string.directory_without_any_folders));
    }

    @Override
    protected String getPageName() {
        return DirectorSelectBaseFragment.class.getSimpleName();
    }
}

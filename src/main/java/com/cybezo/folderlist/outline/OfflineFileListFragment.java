/*
 * Lists the files kept for offline use, read from the local library rather than paged from the
 * server, inside the shared FileListFragment framework. loadPageBundle returns every offline item
 * from LibraryService in one bundle, and savePageResult adds them to the item list and binds the
 * adapter on the UI thread. Clicks open files in the offline browser, and removal and refresh find
 * rows by file id through the adapter. Several base hooks are left empty or return null, and the
 * item count is kept hidden.
 */
package com.cybezo.folderlist.outline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.CybezoRedirector;
import com.cybezo.common.Blankpage;
import com.cybezo.folderlist.adapter.FileListAdapter;
import com.cybezo.folderlist.callback.OnListSelectChangeListener;
import com.cybezo.folderlist.common.FileListFragment;
import com.cybezo.folderlist.filemenuibar.MenuItemBeen;
import com.cybezo.folderlist.filemenuibar.listener.OnItemClickedListener;
import com.cybezo.folderlist.filemenuibar.listener.OnItemMenuClickedListener;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.LocalItem;
import com.cybezo.orm.LibraryService;
import com.cybezo.taskpoll.PageResultBundle;
import com.cybezo.utils.FileItemsList;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OfflineFileListFragment extends FileListFragment {
    @Override
    protected String getPageName() {
        return "OfflineFileListFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // setCountVisible is also overridden to pass false, so the count stays hidden whatever
        // value later callers give.
        setCountVisible(false);
        return view;
    }

    @Override
    public View createEmptyView() {
        return Blankpage.getOutlineBlankPage(getActivity());
    }

    @Override
    protected FileListAdapter createAdapter(boolean isAnimationEnabled, boolean isShowCommentCount) {
        // The adapter is created and attached to the list only once; later calls reuse it and only
        // reset its listeners, mode and label flag.
        if (adapter == null) {
            adapter = new FileListAdapter(getActivity());
            listView.setAdapter(adapter);
        }
        // Selection-change callbacks are cleared for this list.
        adapter.setSelectChangeListener((OnListSelectChangeListener) null);
        adapter.setItemClickListener(new OnItemClickedListener() {
            @Override
            public void onItemClicked(Object item) {
                // Plain clicks arrive as LocalItem; this calls the listener's own openLocalItem,
                // which unwraps the FileItem before previewing.
                this.openLocalItem((LocalItem) item);
            }

            @Override
            public void onItemSelected(Object item) {
                // Selected items arrive as BaseItem, and anything that is not a FileItem, such as
                // a folder, is ignored.
                openItem((BaseItem) item);
            }

            public void openItem(BaseItem item) {
                if (item instanceof FileItem) {
                    FileItem fileItem = (FileItem) item;
                    previewFile(fileItem);
                }
            }

            public void openLocalItem(LocalItem item) {
                FileItem fileItem = item.getFileItem();
                previewFile(fileItem);
            }
        });
        adapter.setItemMenuClickListener(new OnItemMenuClickedListener<BaseItem>() {
            @Override
            public void onMenuItemClicked(BaseItem item, MenuItemBeen presenter) {
                onMenuItemClick(item, presenter.text);
            }

            @Override
            public void onMenuItemsClicked(BaseItem item, ArrayList<MenuItemBeen> presenters) {
                // Rename and delete are removed from the overflow menu before it is shown.
                removeMenuItems(presenters, new String[]{getString(R.string.rename), getString(R.string.delete)});
                showMoreMenu(item, presenters);
            }
        });
        // isAnimationEnabled sets multi-select mode, and isShowCommentCount sets label visibility.
        adapter.setMultiSelectMode(isAnimationEnabled);
        adapter.setLabelVisible(isShowCommentCount);
        adapter.notifyDataSetChanged();
        return adapter;
    }

    @Override
    protected ArrayList<BaseItem> loadItemsFromLibrary(long sheetId, String filterType) {
        return null;
    }

    @Override
    protected PageResultBundle<ArrayList<LocalItem>> loadPageBundle(long sheetId, String filterType, int offset) {
        ArrayList<LocalItem> result = LibraryService.getInstance(getActivity()).getOfflineItems();
        // The offset is ignored: every call returns the whole offline list from the library in a
        // single bundle.
        return new PageResultBundle<>(0, -1, result, true);
    }

    protected ArrayList<LocalItem> findLocalItems(long sheetId, String filterType, int offset, int limit) {
        return null;
    }

    @Override
    public void loadData(boolean isUseLibrary, boolean isFetchNext) {

    }

    @Override
    public void previewFile(FileItem item) {
        // The current folder's id is stored as the item's parent before opening, so folder must
        // already be set.
        item.setParent_folder_id(folder.getId());
        // The filter type passed is always "offline", whatever folder id is given.
        CybezoRedirector.startOfflineBrowser(getActivity(), item, getFilterType(0));
    }

    @Override
    public void removeItemsWithAnimation(List items, Runnable completeHandler) {
        if (items != null && items.size() > 0 && adapter != null && listView != null) {
            ArrayList<View> animViews = new ArrayList<>();
            ArrayList<LocalItem> localItems = new ArrayList<>();
            BaseItem item = null;
            for (Iterator<? extends BaseItem> it = items.iterator(); it.hasNext(); ) {
                item = it.next();
                // Each item is matched by id to an adapter position, and items the adapter does
                // not hold are skipped.
                int position = adapter.getPositionByFileId(item.getId());
                if (position >= 0) {
                    Object cursor = adapter.getItem(position);
                    if (cursor != null && cursor instanceof LocalItem) {
                        localItems.add((LocalItem) cursor);
                        // The on-screen child index is the adapter position minus the first
                        // visible position; a row scrolled off screen yields no view, yet its item
                        // is still removed.
                        View itemView = listView.getChildAt(position - listView.getFirstVisiblePosition());
                        if (itemView != null)
                            animViews.add(itemView);
                    }
                }
            }
            // Reached whenever the guards pass, even if no item matched, in which case both lists
            // are empty.
            adapter.removeLocalItemsWithAnimation(animViews, localItems, completeHandler);
        }
    }

    @Override
    public void setCountVisible(boolean countVisible) {
        super.setCountVisible(false);
    }

    @Override
    public String getFilterType(long folderId) {
        return "offline";
    }

    @Override
    protected void savePageResult(boolean fetchNext, long sheetId, String tag, HashMap result) {
        // The item list is expected under the key 0, an autoboxed Integer.
        ArrayList localItems = (ArrayList<? extends BaseItem>) result.get(0);
        BaseActivity activity = (BaseActivity) getActivity();
        // When the activity is gone or finishing, nothing is posted, so the loading view is not
        // hidden.
        if (activity != null && !activity.isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Filled here on the UI thread, and counted, so a cached read does not clear them.
                    serverPagesShown++;
                    FileItemsList list = obtainItemList();
                    list.addLocalItems(localItems);
                    if (refreshLayout != null)
                        refreshLayout.stopRefreshing();
                    hideLoading();
                    // Binding happens after the items are added, and the page-loaded notice
                    // follows with the final list size.
                    bindAdapter(list);
                    notifyPageLoaded(list.size(), true);
                }
            });
        }
    }

    @Override
    public void refreshItem(BaseItem item) {
        if (adapter != null) {
            int position = adapter.getPositionByFileId(item.getId());
            if (position >= 0) {
                // An item that is no longer offline is removed from the list; otherwise its row
                // is swapped for the fresh library copy.
                if (!LibraryService.getInstance(getActivity()).isOffline(item.getId())) {
                    removeItemFromList(item);
                } else {
                    // The row keeps its position but its LocalItem is replaced by the library's
                    // current offline record for that id.
                    adapter.setLocalItem(position, LibraryService.getInstance(getActivity()).getOfflineItem(item.getId()));
                    notifyAdapterChanged();
                }
            }
        }
    }

    @Override
    public boolean isDownloadEnabled() {
        return true;
    }

    @Override
    public boolean canShowFolder(FolderItem item) {
        return false;
    }

    @Override
    protected Object loadPageItems(long sheetId, String filterType, int offset, int limit) {
        return findLocalItems(sheetId, filterType, offset, limit);
    }

    @Override
    public void cancelPendingTasks() {

    }
}

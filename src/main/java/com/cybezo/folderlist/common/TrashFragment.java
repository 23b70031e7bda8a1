/*
 * Implements the list page for the trash. It downloads the whole trash list in one request, stores
 * it in LibraryService on the first load and always shows the items read back from LibraryService.
 * Its bottom window offers restoring or permanently deleting the items returned by getItems,
 * deletion only after a confirmation dialog.
 */
package com.cybezo.folderlist.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.folderlist.FileCheckBottomWindow.OnMenuItemClickListener;
import com.cybezo.folderlist.adapter.FileListAdapter;
import com.cybezo.folderlist.filemenuibar.MenuItemBeen;
import com.cybezo.folderlist.filemenuibar.listener.OnItemMenuClickedListener;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;
import com.cybezo.model.DataTypes.FolderItemBundle;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.taskpoll.PageResultBundle;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.ConstValues;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrashFragment extends FileListFragment {


    protected FolderItemBundle createFolderBundle(long folderId, String tag, int start, int count) {
        return null;
    }

    @Override
    protected PageResultBundle<FolderItemBundle> loadPageBundle(long folderId, String tag, int start) {
        FolderItemBundle folderItemBundle = NetworkManager.initInstance(baseActivity).getTrashList(new ExceptionHandleCallBack() {
            @Override
            public boolean handleException(NetworkException e) {
                // Network-level errors go to handleNetworkError first, and only those it does not
                // handle reach this fragment's handleException; false is returned in both cases.
                if (!handleNetworkError(e)) {
                    TrashFragment.this.handleException(e);
                }
                return false;
            }
        });
        return new PageResultBundle<>(0, -1, folderItemBundle, folderItemBundle != null);
    }

    @Override
    public String getFilterType(long folderId) {
        // Folder id 0 maps to the trash filter, so getFilterType(0) returns "trash"; any other id
        // uses the parent's rule.
        return folderId == 0 ? "trash" : super.getFilterType(folderId);
    }

    @Override
    protected ArrayList<BaseItem> loadItemsFromLibrary(long folderId, String tag) {
        return LibraryService.getInstance(baseActivity).getItems(folderId, tag);
    }

    @Override
    protected void savePageResult(boolean isFirstLoad, long folderId, String tag, HashMap bundleMap) {
        AppDebug.debug("devlog", "trash_page_finishLoadSource");
        if (isFirstLoad) {
            LibraryService.getInstance(baseActivity).saveBundles(folderId, tag, bundleMap);
        }
        ArrayList<BaseItem> items = LibraryService.getInstance(baseActivity).getItems(folderId, tag);

        loadItems(items, true);

    }

    @Override
    public boolean canShowFolder(FolderItem folderItem) {
        return false;
    }

    @Override
    protected Object loadPageItems(long folderId, String tag, int lastPosition, int count) {
        return createFolderBundle(folderId, tag, lastPosition, count);
    }

    @Override
    public void loadData(boolean isSwitchFilter, boolean sendRequest) {
        showCheckBottomWindow(new MenuItemBeen[]{
                new MenuItemBeen(R.drawable.undelete, R.drawable.undelete, ConstValues.NORMAL_TEXT_COLOR, ConstValues.PRESSED_TEXT_COLOR, getString(R.string.restore)),
                new MenuItemBeen(R.drawable.completely_delete, R.drawable.completely_delete_pressed, ConstValues.NORMAL_TEXT_COLOR, ConstValues.PRESSED_TEXT_COLOR, getString(R.string.cleanTrash))
        }, new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, MenuItemBeen itemBeen) {
                // Items are taken at click time, and that same list is used once deletion is
                // confirmed.
                final List<BaseItem> fileItemList = getItems();
                if (getString(R.string.restore).equals(itemBeen.text)) {
                    restoreItems(fileItemList);
                } else if (getString(R.string.cleanTrash).equals(itemBeen.text)) {
                    ((BaseActivity) getActivity()).showPopDialog(getString(R.string.completely_delete_file_or_not), getString(R.string.ok), getString(R.string.cancel), new PopDialogCallBack() {
                        @Override
                        public void onResult(int resultCode, String dialogTag) {
                            // Deletion goes ahead only when the dialog reports the OK string as
                            // its tag; cancelling or any other result leaves the items in place.
                            if (getString(R.string.ok).equals(dialogTag)) {
                                removeItems(fileItemList);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        });
    }

    @Override
    public void cancelPendingTasks() {

    }

    @Override
    public View createEmptyView() {
        // Inflated without a parent, so the layout's root parameters are not applied until the
        // view is added somewhere.
        return LayoutInflater.from(getActivity()).inflate(R.layout.trash_blank_page, null);
    }

    @Override
    protected String getPageName() {
        return "TrashPage";
    }

    @Override
    protected FileListAdapter createAdapter(boolean hasSaveState, boolean singleViewMode) {
        if (adapter == null) {
            adapter = new FileListAdapter(getActivity());
            listView.setAdapter(adapter);
        }
        adapter.setSelectChangeListener(this);
        adapter.setItemMenuClickListener(new OnItemMenuClickedListener<BaseItem>() {
            @Override
            public void onMenuItemClicked(BaseItem item, MenuItemBeen menuItemBeen) {
                onMenuItemClick(item, menuItemBeen.text);
            }

            @Override
            public void onMenuItemsClicked(BaseItem item, ArrayList<MenuItemBeen> menuList) {
                // The more menu is shown after removeMenuItems has been called with an empty name
                // list.
                removeMenuItems(menuList, new String[0]);
                showMoreMenu(item, menuList);
            }
        });
        adapter.setMultiSelectMode(hasSaveState);
        adapter.setLabelVisible(singleViewMode);
        adapter.notifyDataSetChanged();
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

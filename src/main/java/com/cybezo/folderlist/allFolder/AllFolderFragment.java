/*
 * Shows the children of one remote folder as a paged list. Pages are fetched through
 * NetworkManager, the first page is cached through LibraryService, and the list on screen is
 * always re-read from that library. The adapter sends folder taps to a new-folder request and file
 * taps to a preview, each gated by the item's parsed permissions. Non-empty remote page counts are
 * passed on to the listener set in setPageLoadedListener. loadData builds a three-button bottom
 * bar for a multi-selection and enables each button from permission checks on the selected items.
 */
package com.cybezo.folderlist.allFolder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.common.Blankpage;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.folderlist.FileCheckBottomWindow;
import com.cybezo.folderlist.PageResourceLoadedListener;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.adapter.FileListAdapter;
import com.cybezo.folderlist.common.FileListFragment;
import com.cybezo.folderlist.common.PageSwitcher;
import com.cybezo.folderlist.filemenuibar.MenuItemBeen;
import com.cybezo.folderlist.filemenuibar.listener.OnItemClickedListener;
import com.cybezo.folderlist.filemenuibar.listener.OnItemMenuClickedListener;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.LocalItem;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.taskpoll.PageResultBundle;
import com.cybezo.utils.ConstValues;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllFolderFragment extends FileListFragment {
    private PageResourceLoadedListener remotePageLoadedListener;

    @Override
    protected FileListAdapter createAdapter(boolean multiSelect, boolean labelVisi) {
        // The adapter is created and bound to listView only once; later calls reuse it but still
        // re-register every listener and re-apply both modes.
        if (adapter == null) {
            adapter = new FileListAdapter(getActivity());
            listView.setAdapter(adapter);
        }
        adapter.setSelectChangeListener(this);
        adapter.setTransferEventListener(transferListener);
        adapter.setItemClickListener(new OnItemClickedListener<BaseItem, LocalItem>() {
            @Override
            public void onItemSelected(BaseItem item) {
                // A folder opens only if it reports isFolder and really is a FolderItem; if no
                // requestNewFragmentListener is set, a permitted tap does nothing.
                if (item.isFolder() && item instanceof FolderItem) {
                    if (PermissionsManager.canView(item.parsePermissions())) {
                        if (requestNewFragmentListener != null)
                            requestNewFragmentListener.onNewFolderRequested((FolderItem) item);
                    } else
                        MessageBoxFactory.showInfoToast(getActivity(), getString(R.string.no_permission_preview));
                } else if (item instanceof FileItem) {
                    if (PermissionsManager.canPreview(item.parsePermissions())) {
                        item.setParent_folder_id(item.getId());
                        previewFile((FileItem) item);
                    } else
                        MessageBoxFactory.showInfoToast(getActivity(), getString(R.string.no_permission_preview));
                }
            }

            @Override
            public void onItemClicked(LocalItem item) {
                // A local transfer item opens a preview only when it has a server file id and its
                // state equals the upload_success name; any other tap on it leaves multi-select
                // mode instead.
                if (item.getFile_id() != null && DataTypes.Transport_State.upload_success.name().equals(item.getState()))
                    previewFile(item.getFileItem());
                else
                    adapter.setMultiSelectMode(false);
            }
        });
        adapter.setItemMenuClickListener(new OnItemMenuClickedListener<BaseItem>() {

            @Override
            public void onMenuItemClicked(BaseItem item, MenuItemBeen menuItem) {
                onMenuItemClick(item, menuItem.text);
            }

            @Override
            public void onMenuItemsClicked(BaseItem item, ArrayList<MenuItemBeen> extraMenus) {
                // removeMenuItems trims the same list instance that showMoreMenu then displays, so
                // it must run first.
                removeMenuItems(extraMenus);
                showMoreMenu(item, extraMenus);
            }
        });
        adapter.setMultiSelectMode(multiSelect);
        adapter.setLabelVisible(labelVisi);
        adapter.notifyDataSetChanged();
        return adapter;
    }

    /**
     * loadPageItems uses this for later pages with an offset. Errors go to handleNetworkError
     * first and reach handleException only if that returns false; the callback itself returns
     * false in both cases.
     */
    protected DataTypes.FolderItemBundle fetchFolderItems(long folderId, String sort, int offset, int limit) {
        return NetworkManager.initInstance(baseActivity).getFolderItems(folderId, sort, offset, limit, new ExceptionHandleCallBack() {
            @Override
            public boolean handleException(NetworkException e) {
                if (!handleNetworkError(e))
                    AllFolderFragment.this.handleException(e);
                return false;
            }
        });
    }

    @Override
    protected PageResultBundle<DataTypes.FolderItemBundle> loadPageBundle(long folderId, String sort, int limit) {
        // The first page is always requested from offset 0; later pages go through
        // fetchFolderItems.
        DataTypes.FolderItemBundle result = NetworkManager.initInstance(baseActivity).getFolderItems(folderId, sort, 0, limit, new ExceptionHandleCallBack() {
            @Override
            public boolean handleException(NetworkException e) {
                if (!handleNetworkError(e))
                    AllFolderFragment.this.handleException(e);
                return false;
            }
        });
        // A null result skips the UI update, and the bundle below carries a count of 0 and a
        // failure flag.
        if (result != null)
            runOnUiUpdate(result.is_invited_collab_folder, result.is_owned_collab_folder, result.is_external_collab_folder);
        // Arguments are the folder's total children_count, a fixed 200, the raw result and whether
        // the fetch returned anything.
        return new PageResultBundle<>(result == null ? 0 : result.children_count, 200, result, result != null);
    }


    @Override
    protected ArrayList<BaseItem> loadItemsFromLibrary(long folderId, String sort) {
        // At the root folder the extra sort argument is null; in any other folder it is the
        // file-list sort saved in SettingProvider.
        return LibraryService.getInstance(baseActivity).getItemsByType(folderId, sort,
                PageSwitcher.isRoot(getFolderItem()) ? null : ((SettingProvider.getFileListSort(getActivity()))));
    }

    @Override
    protected void notifyPageLoaded(int remoteCount, boolean loadedSuccess) {
        super.notifyPageLoaded(remoteCount, loadedSuccess);
        // The listener is told only when at least one remote item exists, and it is always given
        // true, whatever loadedSuccess was.
        if (remotePageLoadedListener != null && remoteCount > 0) {
            remotePageLoadedListener.onPageResourceLoaded(remoteCount, true);
        }
    }

    @Override
    public void setPageLoadedListener(PageResourceLoadedListener pageLoadedListener) {
        this.remotePageLoadedListener = pageLoadedListener;
    }

    @Override
    protected void savePageResult(boolean isFirstPage, long algorithm_id, String sort, HashMap result) {
        // Only the first page is written to the library. The library is still re-read on every
        // page, and loadItems(items, true) replaces the shown list with it.
        if (isFirstPage)
            LibraryService.getInstance(baseActivity).saveBundles(algorithm_id, sort, result);
        ArrayList<BaseItem> items = LibraryService.getInstance(baseActivity).getItemsByType(algorithm_id, sort,
                PageSwitcher.isRoot(getFolderItem()) ? null : ((SettingProvider.getFileListSort(baseActivity))));
        if (items != null)
            loadItems(items, true);
    }

    @Override
    public boolean isDownloadEnabled() {
        return true;
    }

    @Override
    protected Object loadPageItems(long folderId, String sort, int offset, int limit) {
        return fetchFolderItems(folderId, sort, offset, limit);
    }

    @Override
    public void loadData(boolean isLoadMore, boolean fromServer) {
        // The array order sets the button indices used below: 0 is review, 1 is copy/move and 2 is
        // delete.
        showCheckBottomWindow(new MenuItemBeen[]{
                new MenuItemBeen(R.drawable.review_normal, R.drawable.review_pressed, ConstValues.NORMAL_TEXT_COLOR, ConstValues.PRESSED_TEXT_COLOR, getString(R.string.send_review)),
                new MenuItemBeen(R.drawable.icon_move_copy_blue_normal, R.drawable.icon_move_copy_blue_pressed, ConstValues.NORMAL_TEXT_COLOR, ConstValues.PRESSED_TEXT_COLOR, getString(R.string.copyormove)),
                new MenuItemBeen(R.drawable.delete_normal, R.drawable.delete_pressed, ConstValues.NORMAL_TEXT_COLOR, ConstValues.PRESSED_TEXT_COLOR, getString(R.string.delete))
        }, new FileCheckBottomWindow.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, MenuItemBeen menuItem) {
                // The selection is read when the button is clicked, not when the bar was built.
                List<BaseItem> selectedItems = getItems();
                // Buttons are matched by their label text. Button 1 may be relabelled copy or
                // copyormove by updateBottomWindow, so both labels lead to handleItemsAction.
                if (getString(R.string.send_review).equals(menuItem.text)) {
                    onReviewItems(selectedItems);
                } else if (getString(R.string.delete).equals(menuItem.text)) {
                    confirmDeleteItems(selectedItems);
                } else if (getString(R.string.copy).equals(menuItem.text) || getString(R.string.copyormove).equals(menuItem.text)) {
                    handleItemsAction(selectedItems);
                }
            }
        });
        List<BaseItem> list = getAdapter().getSelectedItems();
        // With an empty or null selection, the buttons keep whatever state they had before.
        if (list != null && list.size() > 0) {
            // Review needs every selected file to be downloadable and the contact not to be a
            // personal user; one blocked file, or a personal account, disables it.
            setBottomWindowState(0, PermissionsManager.canDownloadAllFiles(list) && !SettingProvider.getContact(baseActivity).isPersonal_user());
            // Copy/move is enabled when all items are downloadable. Its label reads copyormove
            // only if all items can also be deleted; otherwise it reads copy.
            updateBottomWindow(1, PermissionsManager.canDownloadAll(list), PermissionsManager.canDownloadAndDeleteAll(list) ?
                    getString(R.string.copyormove) : getString(R.string.copy));
            // Delete needs delete permission on every item and no item locked by another user.
            setBottomWindowState(2, PermissionsManager.canDeleteAll(list) && !PermissionsManager.containsLockedByOther(baseActivity, list));
        }
    }

    @Override
    public boolean isUploadEnabled() {
        return true;
    }

    @Override
    public void cancelPendingTasks() {

    }

    @Override
    public View createEmptyView() {
        // The upload-style blank page appears only when a folder is set and its permissions allow
        // uploading; a null folder gets the plain page.
        if (folder != null && PermissionsManager.canUpload(folder.parsePermissions()))
            return Blankpage.createBlankPageForFiles(getActivity(), true);
        else return Blankpage.createBlankPageForFiles(getActivity(), false);
    }

    @Override
    protected String getPageName() {
        return "AllFolderPage";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}

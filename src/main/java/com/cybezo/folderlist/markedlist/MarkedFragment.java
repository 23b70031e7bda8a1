/*
 * Shows marked items. At folder id 0 the filter becomes "marked": the list comes from the
 * bookmarks call and is stored and read back as frequently used items. Deeper folders load their
 * children from the network and read the library by type and sort setting. Each load result is
 * saved to LibraryService on success, and the list is then always rebuilt from the library. Taps
 * open folders through the request listener or preview files after permission checks, and
 * multi-selection drives a bottom bar whose buttons differ at the root.
 */
package com.cybezo.folderlist.markedlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.common.Blankpage;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.folderlist.FileCheckBottomWindow.OnMenuItemClickListener;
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

public class MarkedFragment extends FileListFragment {

    @Override
    protected FileListAdapter createAdapter(boolean multiSelectMode, boolean showLabel) {
        // The adapter is made and attached to the list only once; later calls reuse it but
        // reattach every listener and reapply the mode and label flags.
        if (adapter == null) {
            adapter = new FileListAdapter(getActivity());
            listView.setAdapter(adapter);
        }
        adapter.setSelectChangeListener(this);
        adapter.setTransferEventListener(transferListener);
        adapter.setItemClickListener(new OnItemClickedListener() {
            public void handleBaseItemClick(BaseItem baseItem) {
                // Folders need view permission and are opened by the switcher's listener if one is
                // set; files need preview permission; any other item does nothing.
                if (baseItem.isFolder() && baseItem instanceof FolderItem) {
                    if (PermissionsManager.canView(baseItem.parsePermissions())) {
                        if (requestNewFragmentListener != null)
                            requestNewFragmentListener.onNewFolderRequested((FolderItem) baseItem);
                    } else {
                        MessageBoxFactory.showInfoToast(getActivity(), getString(R.string.no_permission_preview));
                    }

                } else if (baseItem instanceof FileItem) {
                    if (PermissionsManager.canPreview(baseItem.parsePermissions())) {
                        // The file's parent folder id is set to its own id before it is previewed.
                        baseItem.setParent_folder_id(baseItem.getId());
                        previewFile((FileItem) baseItem);
                    } else
                        MessageBoxFactory.showInfoToast(getActivity(), getString(R.string.no_permission_preview));
                }
            }

            public void handleLocalItemClick(LocalItem localItem) {

                // Only a local item with a server file id whose state equals the upload_success
                // name is previewed; any other tap leaves multi-select mode.
                if (localItem.getFile_id() != null && DataTypes.Transport_State.upload_success.name().equals(localItem.getState())) {
                    previewFile(localItem.getFileItem());
                } else {
                    adapter.setMultiSelectMode(false);
                }

            }

            // Plain clicks must carry a LocalItem and selections a BaseItem, or the casts throw
            // ClassCastException.
            @Override
            public void onItemClicked(Object item) {
                handleLocalItemClick((LocalItem) item);
            }

            @Override
            public void onItemSelected(Object item) {
                handleBaseItemClick((BaseItem) item);
            }
        });
        adapter.setItemMenuClickListener(new OnItemMenuClickedListener<BaseItem>() {
            @Override
            public void onMenuItemClicked(BaseItem baseItem, MenuItemBeen itemBeen) {
                onMenuItemClick(baseItem, itemBeen.text);
            }

            @Override
            public void onMenuItemsClicked(BaseItem baseItem, ArrayList<MenuItemBeen> itemBeens) {
                // At the root (id 0) the copy and copy-or-move entries are dropped from the more
                // menu; elsewhere nothing is removed. folder must be set by this point.
                if (folder.getId() == 0) {
                    removeMenuItems(itemBeens, new String[]{getString(R.string.copy), getString(R.string.copyormove)});
                } else {
                    removeMenuItems(itemBeens, new String[]{});
                }

                showMoreMenu(baseItem, itemBeens);
            }
        });
        adapter.setMultiSelectMode(multiSelectMode);
        adapter.setLabelVisible(showLabel);
        adapter.notifyDataSetChanged();
        return adapter;
    }


    protected DataTypes.FolderItemBundle requestFolderBundle(long folderId, String queryFilter, int offset, int limit) {
        DataTypes.FolderItemBundle targetBundle = null;
        // The marked list is not paged, so for that filter this returns null without making a
        // request.
        if (!"marked".equals(queryFilter))
            targetBundle = NetworkManager.initInstance(baseActivity).getFolderItems(folderId, queryFilter, offset, limit, new ExceptionHandleCallBack() {
                @Override
                public boolean handleException(NetworkException e) {
                    // Network errors go to handleNetworkError first and only fall through to
                    // handleException when it does not take them; the callback returns false in
                    // every case.
                    if (!MarkedFragment.this.handleNetworkError(e))
                        MarkedFragment.this.handleException(e);
                    return false;
                }
            });
        return targetBundle;
    }


    @Override
    protected PageResultBundle<DataTypes.FolderItemBundle> loadPageBundle(long folderId, String queryFilter, int pageSize) {
        DataTypes.FolderItemBundle targetBundle;
        boolean success = false;
        // Example: a null bookmarks bundle sets success to true, so the last argument is false; a
        // non-null bundle gives true. The total count is always 0 here.
        if ("marked".equals(queryFilter)) {
            targetBundle = NetworkManager.initInstance(baseActivity).getBookmarks(this);
            success = targetBundle == null;
            return new PageResultBundle<>(0, -1, targetBundle, !success);
        } else {
            targetBundle = NetworkManager.initInstance(baseActivity).getFolderItems(folderId, queryFilter, 0, pageSize, new ExceptionHandleCallBack() {
                @Override
                public boolean handleException(NetworkException e) {
                    if (!MarkedFragment.this.handleNetworkError(e))
                        MarkedFragment.this.handleException(e);
                    return false;
                }
            });
            if (targetBundle != null) {
                // Collaboration flags from the response are passed on only when a bundle arrived.
                runOnUiUpdate(targetBundle.is_invited_collab_folder, targetBundle.is_owned_collab_folder, targetBundle.is_external_collab_folder);
            }
            // A failed request yields a zero count, a null bundle and false.
            return new PageResultBundle<>(targetBundle == null ? 0 : targetBundle.children_count, 200, targetBundle, targetBundle != null);
        }
    }

    @Override
    public String getFilterType(long folderId) {
        // Only id 0 maps to the marked filter; other ids use the base filter.
        return folderId == 0 ? "marked" : super.getFilterType(folderId);
    }

    @Override
    protected ArrayList<BaseItem> loadItemsFromLibrary(long folderId, String sortType) {
        // Reads use the same key as savePageResult: frequently used items for marked, otherwise
        // items of that folder and type in the user's sort order.
        return "marked".equals(sortType) ? LibraryService.getInstance(baseActivity).getFrequentlyUsedItems() : LibraryService.getInstance(baseActivity).getItemsByType(folderId, sortType, SettingProvider.getFileListSort(getActivity()));
    }

    @Override
    protected void savePageResult(boolean success, long folder_id, String currentType, HashMap list2save) {
        // A failed load saves nothing but still reloads from the library, so previously stored
        // items stay on screen; a null library result leaves the list untouched.
        if (success) {
            if ("marked".equals(currentType)) {
                LibraryService.getInstance(baseActivity).saveFrequentlyUsed(list2save);
            } else {
                LibraryService.getInstance(baseActivity).saveBundles(folder_id, currentType, list2save);
            }
        }
        ArrayList<BaseItem> itemList = loadItemsFromLibrary(folder_id, currentType);
        if (itemList != null) {
            loadItems(itemList, true);
        }
    }

    @Override
    public boolean isDownloadEnabled() {
        return true;
    }

    @Override
    public boolean canShowFolder(FolderItem folder) {
        // The root folder is never shown as a folder page here.
        return !PageSwitcher.isRoot(folder);
    }

    @Override
    public boolean handleException(NetworkException e) {
        // Returns true only when handleNetworkError declines the error and the base handler
        // accepts it.
        return !handleNetworkError(e) && super.handleException(e);
    }

    @Override
    protected Object loadPageItems(long folderId, String sortType, int offset, int limit) {
        // Further pages for the marked filter come back null from requestFolderBundle.
        return requestFolderBundle(folderId, sortType, offset, limit);
    }

    @Override
    public void refreshItem(BaseItem baseItem) {
        // At the root, a refreshed item that is not a favorite is removed from the list instead of
        // getting the base refresh.
        if (!baseItem.isFavorite() && PageSwitcher.isRoot(getFolderItem())) {
            removeItemFromList(baseItem);
        } else
            super.refreshItem(baseItem);
    }

    @Override
    public void loadData(boolean isCollabFolder, boolean allPermission) {
        MenuItemBeen[] menuItemBeens = null;
        // The root bar has two buttons, send review and delete; other folders have three, with
        // copy-or-move in the middle. The indices passed to setBottomWindowState and
        // updateBottomWindow below follow this order.
        if (PageSwitcher.isRoot(getFolderItem()))

            menuItemBeens = new MenuItemBeen[]{
                    new MenuItemBeen(R.drawable.review_normal,
                            R.drawable.review_pressed, ConstValues.NORMAL_TEXT_COLOR, ConstValues.PRESSED_TEXT_COLOR, getString(R.string.send_review)),
                    new MenuItemBeen(
                            R.drawable.delete_normal,
                            R.drawable.delete_pressed, ConstValues.NORMAL_TEXT_COLOR, ConstValues.PRESSED_TEXT_COLOR, getString(R.string.delete))};
        else
            menuItemBeens = new MenuItemBeen[]{
                    new MenuItemBeen(R.drawable.review_normal,
                            R.drawable.review_pressed, ConstValues.NORMAL_TEXT_COLOR, ConstValues.PRESSED_TEXT_COLOR, getString(R.string.send_review)),
                    new MenuItemBeen(
                            R.drawable.icon_move_copy_blue_normal,
                            R.drawable.icon_move_copy_blue_pressed, ConstValues.NORMAL_TEXT_COLOR, ConstValues.PRESSED_TEXT_COLOR, getString(R.string.copyormove)),
                    new MenuItemBeen(
                            R.drawable.delete_normal,
                            R.drawable.delete_pressed, ConstValues.NORMAL_TEXT_COLOR, ConstValues.PRESSED_TEXT_COLOR, getString(R.string.delete))};
        showCheckBottomWindow(menuItemBeens, new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, MenuItemBeen itemBeen) {
                List<BaseItem> checkedItemList = getItems();
                // Buttons are matched by their text, so the copy label set by updateBottomWindow
                // reaches the same action as copy-or-move.
                if (getString(R.string.send_review).equals(itemBeen.text)) {
                    onReviewItems(checkedItemList);
                } else if (getString(R.string.delete).equals(itemBeen.text)) {
                    confirmDeleteItems(checkedItemList);
                } else if (getString(R.string.copy).equals(itemBeen.text) || getString(R.string.copyormove).equals(itemBeen.text)) {
                    handleItemsAction(checkedItemList);
                }
            }
        });
        List<BaseItem> checkedItemList = getAdapter().getSelectedItems();
        // Button states are set only when something is selected.
        if (checkedItemList != null && checkedItemList.size() > 0) {
            if (PageSwitcher.isRoot(getFolderItem())) {
                // Review is enabled when every file can be downloaded and the contact is not a
                // personal user; delete needs everything deletable and nothing locked by another
                // user.
                setBottomWindowState(0, PermissionsManager.canDownloadAllFiles(checkedItemList) && !SettingProvider.getContact(baseActivity).isPersonal_user());
                setBottomWindowState(1, PermissionsManager.canDeleteAll(checkedItemList) && !PermissionsManager.containsLockedByOther(baseActivity, checkedItemList));
            } else {
                setBottomWindowState(0, PermissionsManager.canDownloadAllFiles(checkedItemList) && !SettingProvider.getContact(baseActivity).isPersonal_user());
                // Example: if all items can be downloaded but not all deleted, the middle button
                // is enabled and labelled copy; if all can be both downloaded and deleted, it
                // reads copy-or-move.
                updateBottomWindow(1, PermissionsManager.canDownloadAll(checkedItemList), PermissionsManager.canDownloadAndDeleteAll(checkedItemList) ? getString(R.string.copyormove) : getString(R.string.copy));
                setBottomWindowState(2, PermissionsManager.canDeleteAll(checkedItemList) && !PermissionsManager.containsLockedByOther(baseActivity, checkedItemList));
            }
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
        // An id of 0 or below shows the marked blank page; otherwise the file blank page offers
        // upload only when the folder has upload permission, and a null folder gets the no-upload
        // variant.
        return (folder != null && folder.getId() <= 0) ? Blankpage.getMarkedBlankPage(getActivity()) : (folder != null && PermissionsManager.canUpload(folder.parsePermissions())) ? Blankpage.createBlankPageForFiles(getActivity(), true) : Blankpage.createBlankPageForFiles(getActivity(), false);
    }

    @Override
    protected String getPageName() {
        // Name for this page, separate from the switcher's tab name.
        return "FrequentlyUsedFolderPage";
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();
        // Loading and selection are reset only while the fragment is attached to an activity.
        if (getActivity() != null) {
            setLoading(false);
            clearAdapterSelection();
        }
    }

    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();
        // Every finished load clears the loading state and the selection.
        setLoading(false);
        clearAdapterSelection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}

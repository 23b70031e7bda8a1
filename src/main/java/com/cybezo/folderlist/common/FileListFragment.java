/*
 * Shows one folder's items in a ListView and handles user actions on them, leaving data sources
 * and the adapter to abstract hooks. updateFileList merges upload entries queued for this folder
 * with either a cached list, read off the UI thread by LoadSourceFormLibrary, or a list given to
 * loadItems. Pages are fetched by the TaskGroupExecuter through loadPageBundle and loadPageItems
 * and passed to savePageResult. loadItems bumps serverPagesShown so that a cached read finishing
 * later is dropped. Upload listeners live from onCreate to onDestroy and download progress from
 * onStart to onStop, each only when its enable hook returns true.
 */
package com.cybezo.folderlist.common;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cybezo.CybezoRedirector;
import com.cybezo.common.UserGuide;
import com.cybezo.common.eventproxy.DownloadEventHandleProxy;
import com.cybezo.common.eventproxy.UploadEventHandleProxy;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.CollaberGuidDialog;
import com.cybezo.dialog.CreateFolderDialog;
import com.cybezo.dialog.CreateFolderDialog.OnSureCreateFolder;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.MessageBoxFactory.ALERT_TYPE;
import com.cybezo.dialog.MessageBoxFactory.OnLoadingDialogDismissedListener;
import com.cybezo.dialog.RenameDialog;
import com.cybezo.dialog.RenameDialog.OnRenameClicked;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.folderlist.FileCheckBottomWindow;
import com.cybezo.folderlist.FileCheckBottomWindow.OnMenuItemClickListener;
import com.cybezo.folderlist.PageResourceLoadedListener;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.adapter.FileListAdapter;
import com.cybezo.folderlist.adapter.FileListAdapter.OnItemExpandListener;
import com.cybezo.folderlist.callback.OnListSelectChangeListener;
import com.cybezo.folderlist.callback.OnRequestNewFragment;
import com.cybezo.folderlist.filemenuibar.FileItemMenuBar;
import com.cybezo.folderlist.filemenuibar.MenuItemBeen;
import com.cybezo.folderlist.filemenuibar.business.ItemOperatorCallback;
import com.cybezo.folderlist.filemenuibar.business.ItemOperatorHelper;
import com.cybezo.folderlist.filemenuibar.business.ItemRestoreTask;
import com.cybezo.folderlist.filemenuibar.business.SimpleItemOperatorCallback;
import com.cybezo.folderlist.filemenuibar.listener.OnTransferEventChangeListener;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes.Transport_State;
import com.cybezo.model.Folder;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.LocalItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.orm.LibraryService;
import com.cybezo.sort.BaseItemSort;
import com.cybezo.sort.Sort;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.PageResultBundle;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.taskpoll.TaskGroupExecuter;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.FileItemsList;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.SuffixTextView;
import com.cybezo.widget.view.SuffixTextView.Suffix;
import com.cybezo.zsyp.R;
import com.renvanix.TransportManagerNew;
import com.renvanix.download.DownloadQueueManager;
import com.renvanix.download.SimpleOnDownloadStateChangedListener;
import com.renvanix.upload.OnUploadStateChangedListener;
import com.renvanix.upload.UploadQueueManager.OnQueueAddedListener;
import com.renvanix.upload.UploadQueueManager.OnQueueItemRemovedListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * T is the per-page result type: loadPageItems returns one T per page, and the task executer
 * gathers them into the page map handed to savePageResult.
 */
public abstract class FileListFragment<T> extends BaseFragment implements OnListSelectChangeListener {

    /**
     * Inflated by inflateRootView from onCreateView. showLoading and hideLoading look up the
     * loading view inside it, so they must not run before onCreateView.
     */
    public View rootView;


    /**
     * Invoked when the user confirms the alert shown by handleNetworkError for a missing folder or
     * revoked access. onDestroy clears it.
     */
    public OnRequestNewFragment requestNewFragmentListener;
    /**
     * Built lazily by showCheckBottomWindow and dismissed by hideCheckBottomWindow, which runs on
     * pause and whenever multi-select is turned off through setLoading(false).
     */
    private FileCheckBottomWindow checkBottomWindow;

    /**
     * The folder being listed. It is restored from saved state or taken from the "ItemInfo"
     * argument in onCreate. Its id keys every library read, page query and upload lookup, and many
     * methods dereference it without a null check.
     */
    public FolderItem folder;
    public ListView listView;
    public FileListAdapter adapter;
    /**
     * Read only by onLoadPage for pages after the first, where false means the page looper is
     * restarted. It is not assigned anywhere in this class.
     */
    protected boolean loaded;
    protected PageResourceLoadedListener pageLoadedListener;

    protected FrameLayout emptyView;

    private int limit = 0;
    private int offset = 0;
    /**
     * Label for the root folder: showFileCount puts it before the folder and file counts when the
     * folder id is zero or below. Saved under "tag_name".
     */
    protected String tagName;
    private SuffixTextView fileCountView;

    protected LayoutInflater inflater;

    /**
     * Passed to createAdapter as the initial multi-select mode.
     */
    protected boolean multiSelect = false;
    /**
     * Can be overridden by the "need_expand_item" argument in onCreate. When false,
     * updateFolderFlags also switches off multi-select and labels on the adapter.
     */
    protected boolean needExpandItem = true;
    /**
     * Can be overridden by the "load_form_cache" argument in onCreate. When true, onLoadPage(0)
     * and refreshPage(true) read the cached library list before the network loader starts, and
     * onActivityCreated can skip a full reload.
     */
    protected boolean loadFromCache = true;

    protected DownloadEventHandleProxy downloadProxy;
    private int scrollPosition = 0;
    private BaseMessageBox lockedMessageBox;
    protected UploadEventHandleProxy uploadProxy;
    public final String tag = "FileListFragment";
    /**
     * Counts how many times loadItems has shown a result. Each LoadSourceFormLibrary copies it
     * when constructed and later compares, so a cached list that finishes after a newer result is
     * not drawn over it.
     */
    protected int serverPagesShown;
    /**
     * Created with the fragment, so it posts to the thread that built the fragment.
     * notifyPageLoaded uses it to delay the page-loaded callback by 200 ms.
     */
    protected Handler handler = new Handler();
    /**
     * The network-error alert currently shown, kept so that handleNetworkError shows no second
     * alert while one is visible.
     */
    BaseMessageBox messageBox;
    /**
     * Handed to the DownloadEventHandleProxy built in onCreate. Each callback reacts only when the
     * affected file is a row in this adapter, so transfers for other folders stay silent here.
     */
    SimpleOnDownloadStateChangedListener downloadStateListener = new SimpleOnDownloadStateChangedListener() {

        @Override
        public void onSuccess(long folderId, long fileId) {
            super.onSuccess(folderId, fileId);
            if (adapter != null) {
                // Rows are first matched by file id; when that gives a negative position, the item
                // id is tried. The toast appears only when one of the two finds a row.
                int position = adapter.getPositionByFileId(fileId);
                if(position< 0){
                    position  = adapter.getPositionById(fileId);
                }
                if (position >= 0) {
                    MessageBoxFactory.showInfoToast(getActivity(), getString(R.string.offline_success));
                }
            }
        }

        @Override
        public void onUpdateSuccess(LocalItem item) {
            if (adapter != null) {
                // A match by file id replaces that row's local record. Otherwise a row equal to
                // the underlying file item gets the new file item. In either case the header count
                // is refreshed and the success toast appears; with no match nothing changes.
                int position = adapter.getPositionByFileId(item.getFile_id());
                if (position < 0) {
                    position = adapter.indexOfItem(item.getFileItem());
                    if (position >= 0)
                        adapter.setItem(position, item.getFileItem());
                } else
                    adapter.setLocalItem(position, item);
                if (position >= 0) {
                    notifyAdapterChanged();
                    MessageBoxFactory.showInfoToast(getActivity(), getString(R.string.update_success));
                }
            }
        }

        @Override
        public void onUpdateFault(LocalItem item) {
            if (adapter != null) {
                int position = adapter.getPositionByFileId(item.getFile_id());
                if (position < 0)
                    position = adapter.indexOfItem(item.getFileItem());
                if (position >= 0)
                    MessageBoxFactory.showInfoToast(getActivity(), getString(R.string.update_fail));
            }
        }
    };
    /**
     * Receives batches newly added to the upload queue and adds them as rows only when the batch
     * belongs to this folder.
     */
    private OnQueueAddedListener queueAddedListener = new OnQueueAddedListener() {
        @Override
        public void onQueueAdded(ArrayList<LocalItem> items) {
            // A null or empty batch is ignored before the folder checks.
            if (items == null || items.size() <= 0)
                return;
            if (!canShowFolder(folder))
                return;
            // The upload proxy decides by this folder's id whether the batch belongs here. When it
            // does, onUploadItemsAdded adds the whole batch.
            if (!uploadProxy.containsItemInFolder(folder.getId(), items))
                return;
            onUploadItemsAdded(items);
        }
    };

    /**
     * When an entry leaves the upload queue in any state other than upload_success, its row is
     * removed on the UI thread through onUploadItemAdded. A successful upload keeps its row,
     * because uploadStateListener.onSuccess replaces it with the uploaded file item.
     */
    private OnQueueItemRemovedListener queueItemRemovedListener = new OnQueueItemRemovedListener() {
        @Override
        public void onQueueItemRemoved(final LocalItem item) {
            if (!canShowFolder(folder))
                return;
            // The state string is compared with the enum constant's name, so getState must return
            // that same spelling for a success to be recognised.
            if (!item.getState().equals(Transport_State.upload_success.name())) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onUploadItemAdded(item);
                    }
                });
            }
        }
    };

    /**
     * Progress, start and fault events are matched to a row by queue index with
     * findMenuBarByIndex. That scans only the child views on screen, so rows scrolled out of view
     * get no update until they are bound again.
     */
    private OnUploadStateChangedListener uploadStateListener = new OnUploadStateChangedListener() {
        @Override
        public void onUpdate(long index, long uploadSize, long totalSize) {
            if (!canShowFolder(folder))
                return;
            FileItemMenuBar menuBar = findMenuBarByIndex(index);
            if (menuBar != null)
                menuBar.setTransferProgress(uploadSize, totalSize);
        }

        @Override
        public void onStart(long index, String localPath) {
            if (!canShowFolder(folder))
                return;
            FileItemMenuBar menuBar = findMenuBarByIndex(index);
            if (menuBar != null)
                menuBar.showStatusText(getString(R.string.waiting_for_upload));
        }

        // The local upload row is replaced by the uploaded file item. The cancel-confirmation
        // dialog for this path is dismissed even when the folder cannot be shown, so the dialog
        // does not outlive the transfer.
        @Override
        public void onSuccess(LocalItem item) {
            if (canShowFolder(folder) && adapter != null) {
                int position = adapter.indexOfLocalItem(item);
                if (position >= 0) {
                    adapter.setItem(position, item.getFileItem());
                }
            }
            baseActivity.dismissOptionDialog("ItemUploadCancelPop" + item.getPath());
        }

        @Override
        public void onFault(long index, String path) {
            if (!canShowFolder(folder))
                return;
            FileItemMenuBar menuBar = findMenuBarByIndex(index);
            if (menuBar != null)
                menuBar.showErrorText(getString(R.string.upload_fail_and_retry));
        }

        // A cancelled upload loses its row through removeUploadItem, which finds the row by the
        // same queue index.
        @Override
        public void onCancel(long index, String path) {
            removeUploadItem(index);
        }
    };

    /**
     * Handles the cancel, retry and resume buttons on transfer rows.
     */
    protected OnTransferEventChangeListener<LocalItem> transferListener = new OnTransferEventChangeListener<LocalItem>() {
        @Override
        public void onCancelRequested(final LocalItem item) {
            if (item == null)
                return;
            // The dialog tag is "ItemUploadCancelPop" plus the path, with an empty suffix when the
            // path is null. Any dialog with that tag is dismissed first, so repeated taps keep one
            // dialog. uploadStateListener.onSuccess dismisses the same tag when the upload
            // finishes.
            String path;
            if (item.getPath() != null) {
                path = item.getPath();
            } else {
                path = "";
            }
            baseActivity.dismissOptionDialog("ItemUploadCancelPop" + path);
            baseActivity.showPopDialogWithTag(getString(R.string.confirm_cancel_file_upload_or_not), getString(R.string.ok),
                    getString(R.string.cancel), new SimplePopDialogCallBack(new Bundle()) {
                        @Override
                        public void onResult(int id, String text) {
                            // The pressed button is told apart by its localized text. Only the OK
                            // label removes the upload task; Cancel or any other text leaves the
                            // task running.
                            if (getString(R.string.ok).equals(text)) {
                                AppDebug.info("FileListFragment",
                                        "==============================>>>>>>>> FileListFragment on request cancel index " + item.getIndex());
                                TransportManagerNew.getInstance(baseActivity).removeUploadTask(item.getIndex().longValue());
                            }
                        }
                    }, "ItemUploadCancelPop" + path);
        }

        @Override
        public void onRetryRequested(LocalItem item) {
            // The upload resumes only when both helper calls return false. A true from either the
            // network check or the wifi-only check stops the retry.
            if (!MessageBoxFactory.handleNoNetwork(baseActivity) && !MessageBoxFactory.handleWifiOnlyUpload(baseActivity, item, false)) {
                TransportManagerNew.getInstance(baseActivity).resumeUpload(item);
            }
        }

        @Override
        public void onResumeRequested(LocalItem item) {
            // Resume follows the same checks as retry; the flag tells the wifi-only dialog that
            // this is a download, as TransportFragment does.
            if (!MessageBoxFactory.handleNoNetwork(baseActivity) && !MessageBoxFactory.handleWifiOnlyUpload(baseActivity, item, true)) {
                TransportManagerNew.getInstance(baseActivity).resumeDownload(item);
            }
        }
    };

    /**
     * Default hooks: downloads and uploads are off and every folder can be shown. onCreate,
     * onDestroy, onStart and onStop consult the two enable hooks to decide whether to register the
     * transfer proxies.
     */
    public boolean isDownloadEnabled() {
        return false;
    }

    public boolean isUploadEnabled() {
        return false;
    }

    public boolean canShowFolder(FolderItem f) {
        return true;
    }

    /**
     * 获取Index位置的view
     */
    public View getChildViewAt(int index) {
        // Converts an adapter position into a child index by subtracting the first visible
        // position. Example: first visible 10 and index 12 give child 2. A position off screen
        // yields an out-of-range child index, for which ListView returns null.
        return listView != null ? listView.getChildAt(index - listView.getFirstVisiblePosition()) : null;
    }

    /**
     * Every on-screen child is cast to FileItemMenuBar, so each row view must be of that type.
     * Returns the first row whose local item has the given queue index, or null.
     */
    protected FileItemMenuBar findMenuBarByIndex(long index) {
        FileItemMenuBar menuBar;
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            menuBar = (FileItemMenuBar) listView.getChildAt(i);
            if (menuBar != null && menuBar.getLocalItem() != null)
                if (menuBar.getLocalItem().getIndex().equals(index))
                    return menuBar;
        }
        return null;
    }

    /**
     * Reads the cached item list for the folder on a background task started by loadWithBlank.
     * process calls loadItemsForBundle, and deliverResult passes the list to onItemsLoaded.
     */
    protected class LoadSourceFormLibrary extends BaseProcessable {
        /**
         * Set from the task bundle. When true, the cached list is shown even if server results
         * arrived meanwhile, and updateFileList hides the loading view even for an empty list.
         */
        boolean shouldShowBlank = false;
        /**
         * Snapshot taken when the task object is created in loadWithBlank. Example: built when
         * serverPagesShown is 2, then loadItems raises it to 3 before delivery; the cached list is
         * dropped unless shouldShowBlank is true.
         */
        private final int serverPagesBefore = serverPagesShown;

        @Override
        protected Object process(Bundle bundle) {
            return loadItemsForBundle(bundle);
        }

        @Override
        protected void deliverResult(Object t) {
            onItemsLoaded((ArrayList<BaseItem>) t);
        }

        /**
         * Results are dropped once the activity is gone, and a cached first page is not shown over
         * a server page that came in after its read started. Otherwise the list update runs on the
         * UI thread.
         */
        protected void onItemsLoaded(final ArrayList<BaseItem> list) {
            if (baseActivity == null || baseActivity.isFinishing())
                return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (shouldShowBlank || serverPagesBefore == serverPagesShown)
                        updateFileList(list, shouldShowBlank);
                }
            });
        }

        /**
         * shouldShowBlank is reset before reading the bundle, so a missing bundle or key means
         * false. The library read uses the folder id and that folder's filter type, the same key
         * used for server pages.
         */
        protected ArrayList<BaseItem> loadItemsForBundle(Bundle bundle) {
            shouldShowBlank = false;
            if (bundle != null) {
                shouldShowBlank = bundle.getBoolean("shouldShowBlank");
            }
            return loadItemsFromLibrary(folder.getId(), getFilterType(folder.getId()));
        }


    }

    /**
     * Builds the adapter in the given modes. bindAdapter installs the adapter it returns the first
     * time it runs.
     */
    protected abstract FileListAdapter createAdapter(boolean multiSelect, boolean needExpandItem);

    /**
     * Called by the task executer for the first page, with the executer's page number, and returns
     * a PageResultBundle.
     */
    protected abstract PageResultBundle<T> loadPageBundle(long folderId, String filterType, int page);

    /**
     * Default filter is "all". Subclasses can narrow it per folder; every library read and page
     * request passes the value on.
     */
    public String getFilterType(long folderId) {
        return "all";
    }

    /**
     * Called by the task executer for each later range, given as a start offset and a count.
     */
    protected abstract T loadPageItems(long folderId, String filterType, int begin, int count);


    /**
     * Runs on a background task from LoadSourceFormLibrary, so it must not touch views.
     */
    protected abstract ArrayList<BaseItem> loadItemsFromLibrary(long folderId, String filterType);


    public void onLoadPage(int page) {
        // Only page 0 can show the loading view, and only while the list is empty, so a refresh
        // keeps the existing rows on screen. With loadFromCache the library is read first; the
        // network loader is started in every case.
        if (page == 0) {
            //只有adapter是空的时候才显示loading
            if (adapter == null || adapter.isEmpty()) {
                showLoading();
            }

            if (folder != null && folder.getId() != null) {
                if (loadFromCache) {
                    loadFirstPage();
                }
                taskExecuter.ensureLooperStarted();
            }

        } else {
            // For later pages the looper is restarted only while loaded is false and the fragment
            // is attached. notifyPageLoaded with a non-zero page always hides the empty view and
            // shows the count.
            if (!loaded && this.isAdded()) {
                taskExecuter.ensureLooperStarted();
            }
            notifyPageLoaded(page, true);
        }

        createAdapter(multiSelect, needExpandItem);
    }

    /**
     * The listener is told 200 ms later through handler. The empty view is shown only for page 0
     * with showEmpty true. updateFileList passes the list size as the page. Example: an empty
     * merged list with shouldShowBlank true shows the empty view; with shouldShowBlank false,
     * count and list stay visible.
     */
    protected void notifyPageLoaded(final int page, final boolean showEmpty) {
        if (pageLoadedListener != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageLoadedListener.onPageResourceLoaded(page, showEmpty);
                }
            }, 200);
        }

        if (page == 0 && showEmpty) {
            showEmptyView();
        } else {
            setCountVisible(true);
            hideEmptyView();
        }
    }


    /**
     * No-op while no bottom window has been created. Passes the index, checked state and text
     * straight to the window's menu item.
     */
    protected void  updateBottomWindow(int toggleIndex, boolean checked, String text) {
        if (checkBottomWindow != null) {
            checkBottomWindow.updateMenuItem(toggleIndex, checked, text);
        }

    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            limit = savedInstanceState.getInt("limit");
            offset = savedInstanceState.getInt("offset");
            tagName = savedInstanceState.getString("tag_name");
            folder = (FolderItem) savedInstanceState.getSerializable("ItemInfo");
        }
        super.restoreState(savedInstanceState);
    }

    /**
     * The executer passes its hasMore flag as the first argument, with the map of loaded pages
     * keyed by page number.
     */
    protected abstract void savePageResult(boolean refresh, long folderId, String filterType, HashMap<Integer, T> pageItems);

    @Override
    public void onSelectChange(boolean multiSelect, boolean toggle, boolean checked) {
        if (multiSelect) {
            loadData(toggle,checked);
        }  else {
            hideCheckBottomWindow();
            if (getAdapter() != null) {
                setLoading(false);
            }
        }
    }

    /**
     * A new window is built only when none exists or the current one is not shown. While one is
     * showing, the buttons and listener passed here are ignored.
     */
    protected void showCheckBottomWindow(MenuItemBeen[] buttons, OnMenuItemClickListener onMenuItemClickListener) {
        if (checkBottomWindow == null || !checkBottomWindow.isShown()) {
            checkBottomWindow = new FileCheckBottomWindow(getActivity(), buttons, onMenuItemClickListener);
            checkBottomWindow.show(baseActivity, "file_select_menu");
        }
    }

    protected void inflateRootView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_filelist, null);
    }

    /**
     * Posts the flag update to the UI thread and drops it once the activity is finishing. The
     * three values reach updateFolderFlags in the same order.
     */
    protected void runOnUiUpdate(final boolean invited, final boolean copy, final boolean external) {
        if (baseActivity == null || baseActivity.isFinishing())
            return;
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateFolderFlags(invited, copy, external);
            }
        });

    }

    /**
     * 创建空的View
     */
    public abstract View createEmptyView();


    public void setPageLoadedListener(PageResourceLoadedListener pageLoadedListener) {
        this.pageLoadedListener = pageLoadedListener;
    }

    public void setRequestNewFragmentListener(OnRequestNewFragment requestNewFragmentListener) {
        this.requestNewFragmentListener = requestNewFragmentListener;
    }

    /**
     * Reached through the download proxy's onOfflineCancelled. Redraws the row and recounts before
     * the toast.
     */
    protected void onOfflineCanceled(BaseItem item) {
        refreshItem(item);
        MessageBoxFactory.showInfoToast(baseActivity, baseActivity.getString(R.string.cancel_offline_success));
    }

    /**
     * Needs share permission on the folder and sharing not disabled; otherwise the call does
     * nothing.
     */
    public void shareCurrentFolder() {
        if (folder != null && PermissionsManager.canShare(folder.parsePermissions()) && !folder.is_share_disabled()) {
            ItemOperatorHelper.openItemLocation(getActivity(), folder);
        }
    }

    public void showProperty() {
        if (folder != null)
            ItemOperatorHelper.showProperties(getActivity(), folder);
    }

    public void moveCurrentFolder() {
        if (folder != null) {
            ItemOperatorHelper.openItemDetail(getActivity(), folder);
        }
    }

    /**
     * Dispatches a menu choice by comparing its label text with localized strings, so labels must
     * match these resources exactly. The first matching branch wins. Permission checks that fail
     * end the call without any message.
     */
    public void onMenuItemClick(final BaseItem item, String value) {
        if (baseActivity == null || item == null || TextUtils.isEmpty(value))
            return;

        // The download proxy handles its own labels first; a true return means the action is done.
        if (downloadProxy.handleMenuAction(item, value))
            return;
        if (baseActivity.getString(R.string.restore).equals(value)) {
            if (PermissionsManager.canRestore(item.parsePermissions())) {
                List<BaseItem> items = new ArrayList<BaseItem>();
                items.add(item);
                restoreItems(items);
            }
        } else if (baseActivity.getString(R.string.cleanTrash).equals(value)) {
            if (PermissionsManager.canPermanentlyDelete(item.parsePermissions())) {
                ((BaseActivity) getActivity()).showPopDialog(item.isFolder() ? getString(R.string.completely_delete_folder_or_not)
                                : getString(R.string.completely_delete_file_or_not),
                        getString(R.string.ok), getString(R.string.cancel), new PopDialogCallBack() {
                            @Override
                            public void onResult(int id, String text) {
                                if (getString(R.string.ok).equals(text)) {
                                    List<BaseItem> items = new ArrayList<BaseItem>();
                                    items.add(item);
                                    removeItems(items);
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        } else if (baseActivity.getString(R.string.share).equals(value)) {
            if (PermissionsManager.canShare(item.parsePermissions()) && !item.is_share_disabled()) {
                ItemOperatorHelper.openItemPreview(baseActivity, item);
            }
        } else if (baseActivity.getString(R.string.cooperation).equals(value) ||
                baseActivity.getString(R.string.collabmember).equals(value)) {
            ItemOperatorHelper.openItem(baseActivity, item);
        } else if (baseActivity.getString(R.string.label).equals(value)) {
            ItemOperatorHelper.viewItem(baseActivity, item);
        } else if (baseActivity.getString(R.string.rename).equals(value)) {
            renameItem(item);
        } else if (baseActivity.getString(R.string.delete).equals(value)) {
            // An item locked by another user shows the lock dialog instead of the delete
            // confirmation.
            if (PermissionsManager.isLockedByOther(baseActivity, item)) {
                showFileLockedDialog(item);
            } else {
                List<BaseItem> items = new ArrayList<BaseItem>();
                items.add(item);
                confirmDeleteItems(items);
            }
        } else if (baseActivity.getString(R.string.property).equals(value) ||
                baseActivity.getString(R.string.property).equals(value)) {
            ItemOperatorHelper.showProperties(baseActivity, item);
        } else if (baseActivity.getString(R.string.marked_folder).equals(value) ||
                baseActivity.getString(R.string.cancel_marked).equals(value)) {
            toggleFavorite(item);
        } else if (baseActivity.getString(R.string.save_to_photo).equals(value)) {
            // Blocked with a toast while the item's download is in progress or waiting. Otherwise
            // the item is cast to FileItem, so this label must only be offered for files.
            if (DownloadQueueManager.isInProgress(item.getId()) || DownloadQueueManager.isWaiting(item.getId()))
                MessageBoxFactory.showInfoToast(baseActivity, getString(R.string.file_offline_going));
            else
                ItemOperatorHelper.openFile(baseActivity, (FileItem) item);
        } else if (value != null && value.startsWith(baseActivity.getString(R.string.comment))) {
            if (PermissionsManager.canPreview(item.parsePermissions())) {
                ItemOperatorHelper.openFileInFolder(baseActivity, (FileItem) item, folder);
            }
        } else if (baseActivity.getString(R.string.view).equals(value)) {
            if (PermissionsManager.canDownload(item.parsePermissions())) {
                List<BaseItem> items = new ArrayList<BaseItem>();
                items.add(item);
                onReviewItems(items);
            }
        } else if (baseActivity.getString(R.string.copyormove).equals(value) ||
                baseActivity.getString(R.string.copy).equals(value)) {
            ArrayList<BaseItem> items = new ArrayList<BaseItem>();
            items.add(item);
            handleItemsAction(items);
        } else if (baseActivity.getString(R.string.check_my_share).equals(value) && !item.is_share_disabled()) {
            ItemOperatorHelper.openItemMenu(baseActivity, item);
        }
    }

    /**
     * The bottom dialog returns the chosen label text, which goes back into onMenuItemClick, so
     * each item's text must equal one of the labels it checks.
     */
    public void showMoreMenu(final BaseItem item, ArrayList<MenuItemBeen> menuItems) {
        MenuItemBeen[] menuItemBeens = new MenuItemBeen[menuItems.size()];
        baseActivity.showBottomDialog(getString(R.string.more_menuitems), getString(R.string.cancel), new SimplePopDialogCallBack(new Bundle()) {
            @Override
            public void onResult(int id, String text) {
                FileListFragment.this.onMenuItemClick(item, text);
            }
        }, "item_more", menuItems.toArray(menuItemBeens));
    }

    /**
     * 显示排序菜单，再次选择同一排序方式时切换升降序
     */
    public void showSortDialog() {
        // Picking the current sort again flips its order. Time starts descending and the others
        // start ascending. Example: time gives desc, time again asc, then desc. Name gives asc,
        // name again desc. Switching from name to size gives size asc.
        MenuItemBeen[] menuItemBeens = {new MenuItemBeen(baseActivity.getString(R.string.file_sort_by_time)),
                new MenuItemBeen(baseActivity.getString(R.string.file_sort_by_name)),
                new MenuItemBeen(baseActivity.getString(R.string.file_sort_by_size))};
        baseActivity.showBottomDialog(baseActivity.getString(R.string.file_sort_dialog_title), getString(R.string.cancel), new SimplePopDialogCallBack(new Bundle()) {
            @Override
            public void onResult(int id, String text) {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity == null || activity.isFinishing())
                    return;
                // With no saved sort a fresh BaseItemSort is the starting point, so the first pick
                // follows the rules above.
                BaseItemSort sort = SettingProvider.getFileListSort(activity);
                if (sort == null) {
                    sort = new BaseItemSort();
                }
                String message = null;
                if (baseActivity.getString(R.string.file_sort_by_time).equals(text)) {
                    sort.order = Sort.Type.time.equals(sort.type) && !Sort.Order.asc.equals(sort.order) ? Sort.Order.asc
                            : Sort.Order.desc;
                    sort.type = Sort.Type.time;
                    if (Sort.Order.asc.equals(sort.order)) {
                        message = activity.getString(R.string.file_has_sorted_by_time_asc);
                    } else {
                        message = activity.getString(R.string.file_has_sorted_by_time_desc);
                    }
                } else if (baseActivity.getString(R.string.file_sort_by_name).equals(text)) {
                    sort.order = Sort.Type.name.equals(sort.type) && !Sort.Order.desc.equals(sort.order) ? Sort.Order.desc
                            : Sort.Order.asc;
                    sort.type = Sort.Type.name;
                    if (Sort.Order.asc.equals(sort.order)) {
                        message = activity.getString(R.string.file_has_sorted_by_name_asc);
                    } else {
                        message = activity.getString(R.string.file_has_sorted_by_name_desc);
                    }
                } else if (baseActivity.getString(R.string.file_sort_by_size).equals(text)) {
                    sort.order = Sort.Type.size.equals(sort.type) && !Sort.Order.desc.equals(sort.order) ? Sort.Order.desc
                            : Sort.Order.asc;
                    sort.type = Sort.Type.size;
                    if (Sort.Order.asc.equals(sort.order)) {
                        message = activity.getString(R.string.file_has_sorted_by_size_asc);
                    } else {
                        message = activity.getString(R.string.file_has_sorted_by_size_desc);
                    }
                }
                // The sort is saved before reloading with shouldShowBlank true, so the cached list
                // is re-read in the new order and shown even if server results arrived since.
                SettingProvider.saveFileListSort(activity, sort);
                loadWithBlank(true);
                // The first time, the guide is shown and the confirmation message waits until the
                // guide is dismissed.
                if (!UserGuide.isFileListSortGuideShown(activity)) {
                    final String finalMessage = message;
                    UserGuide.showFileSortGuide(activity, getChildFragmentManager(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            showSortMessage(finalMessage);
                        }
                    });
                } else {
                    showSortMessage(message);
                }
            }
        }, "item_file_sort", menuItemBeens);
    }

    /**
     * No message is shown when none was built, which is the case when the text matched no sort
     * option.
     */
    private void showSortMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            MessageBoxFactory.showSuccessLoading(getActivity(), message, new OnLoadingDialogDismissedListener() {
                @Override
                public void onDismissed() {
                    MessageBoxFactory.dismissProgressDialog();
                }
            });
        }
    }

    /**
     * 移除不可见的菜单项以及文字为指定值的菜单项
     */
    public void removeMenuItems(ArrayList<MenuItemBeen> menuItems, String... excludedTexts) {
        // Edits the caller's list in place. Invisible items are removed before the text check; the
        // rest are removed when their text equals any of excludedTexts.
        Iterator<MenuItemBeen> iterator = menuItems.iterator();
        while (iterator.hasNext()) {
            MenuItemBeen menuItem = iterator.next();
            if (!menuItem.visible) {
                iterator.remove();
                continue;
            }
            for (String text : excludedTexts) {
                if (text.equals(menuItem.text)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * The created folder is added to this list, with its parent set to the current folder, only
     * when the server returns a Folder. Any other result just closes the progress dialog.
     * isAllowed opens the loading dialog before the request.
     */
    public void showCreateFolderDialog() {
        new CreateFolderDialog(folder, new OnSureCreateFolder() {
            @Override
            public void onSureCreate(long parentId, String name) {
                ItemOperatorHelper.createFolder(baseActivity, parentId, name, new ItemOperatorCallback() {
                    @Override
                    public void onError(NetworkException exe) {
                        handleException(exe);
                    }

                    @Override
                    public boolean isAllowed() {
                        MessageBoxFactory.showLoading(baseActivity, getString(R.string.creating_folder));
                        return true;
                    }

                    @Override
                    public boolean onSuccess(final Object result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result != null && result instanceof Folder) {
                                    MessageBoxFactory.showSuccessMessage(getString(R.string.create_folder_success));
                                    FolderItem folderItem = ((Folder) result).convertToFolder();
                                    folderItem.setParent_folder_id(folder.getId());
                                    addItem(folderItem);
                                } else {
                                    MessageBoxFactory.dismissProgressDialog();
                                }
                            }
                        });
                        return false;
                    }
                });
            }
        }).show(getFragmentManager(), getString(R.string.create));
    }

    public void setScrollPosition(int position) {
        scrollPosition = position;
    }

    protected void setFrequentlyUsed(BaseItem item, boolean isFavorite) {
        item.setIs_frequently_used_item(isFavorite);
        refreshItem(item);
    }

    /**
     * Updates the item in the adapter, then recounts the header through notifyAdapterChanged.
     */
    public void refreshItem(BaseItem item) {
        if (adapter != null) {
            adapter.updateItem(item);
        }
        notifyAdapterChanged();
    }


    /**
     * The preview permission is checked on the current folder, not on the file. offLine is true
     * only for image files already in the library. The activity's "need_expand_item" extra picks
     * the simple browser when false and the preview browser otherwise.
     */
    public void previewFile(FileItem item) {
        item.setParent_folder_id(folder.getId());
        if (PermissionsManager.canPreview(folder.parsePermissions())) {
            boolean offLine = false;
            if (CybezoFileCache.isImageItem(item) && LibraryService.getInstance(baseActivity).getItemById(item.getId()) != null)
                offLine = true;
            if (!shouldExpandItemFlag()) {
                CybezoRedirector.startSimpleBrowser(getActivity(), item, offLine, null,
                        getFilterType(folder.getId()));
            } else {
                CybezoRedirector.startPreviewBrowser(getActivity(), item, offLine, null,
                        getFilterType(folder.getId()));
            }
        } else
            MessageBoxFactory.showInfoToast(getActivity(), getString(R.string.no_permission_preview));
    }

    /**
     * Removes the local upload row and recounts. notifyPageLoaded gets the remaining count with
     * showEmpty false, so the empty view stays hidden even when no row is left.
     */
    public void onUploadItemAdded(LocalItem item) {
        if (getActivity() == null || item == null)
            return;
        adapter.removeLocalItem(item);
        notifyAdapterChanged();
        notifyPageLoaded(adapter.getCount(), false);
    }

    public void setItems(FileItemsList list) {
        countItems(list, true);
    }

    /**
     * Counts folders and files for the header; a LocalItem counts as a file and other types are
     * skipped. Counting runs only when the adapter has rows. Example: 3 folders, 2 files and 1
     * upload entry give 3 folders and 3 files; with an empty adapter both are 0 and showFileCount
     * hides the header.
     */
    public void countItems(FileItemsList list, boolean show) {
        int allCount = list != null ? list.size() : 0;
        int folderCount = 0;
        int fileCount = 0;
        if (!isEmpty()) {
            for (int i = 0; i < allCount; i++) {
                Object obj = list.get(i);
                if (obj instanceof BaseItem) {
                    if (((BaseItem) obj).isFolder())
                        folderCount++;
                    else
                        fileCount++;
                } else if (obj instanceof LocalItem)
                    fileCount++;
            }
        }
        showFileCount(show, folderCount, fileCount);
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    /**
     * Adds the batch as rows and recounts. As in onUploadItemAdded, showEmpty false keeps the
     * empty view hidden.
     */
    public void onUploadItemsAdded(ArrayList<LocalItem> items) {
        if (getActivity() == null || items == null)
            return;
        adapter.addLocalItems(items);
        notifyAdapterChanged();
        notifyPageLoaded(adapter.getCount(), false);
    }

    /**
     * Skipped once the fragment is detached. Otherwise stops the pull-to-refresh spinner, hides
     * the loading view and recounts.
     */
    protected void onLoadFinished() {
        if (this.getActivity() == null || !this.isAdded()) {
            return;
        }
        if (refreshLayout != null)
            refreshLayout.stopRefreshing();
        hideLoading();
        notifyAdapterChanged();
    }

    /**
     * Dropped once the activity is finishing. On the UI thread the counter is raised before the
     * list is drawn, so any cached read already started is discarded when it arrives.
     */
    public void loadItems(final ArrayList<BaseItem> list, final boolean shouldShowBlank) {
        if (baseActivity == null || baseActivity.isFinishing())
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                serverPagesShown++;
                updateFileList(list, shouldShowBlank);
                onLoadFinished();
            }
        });
    }

    public void refreshAdapterItems(ArrayList<BaseItem> items, boolean isCheck, boolean isExpand) {

        if (adapter != null)
            adapter.addItems(items, isCheck, isExpand);
    }


    /**
     * The merged list puts this folder's uploading entries before the loaded items. obtainItemList
     * hands back the adapter's own list after clearing it, so the adapter's contents change in
     * place before bindAdapter notifies it. The loading view stays up for an empty result unless
     * shouldShowBlank is set.
     */
    private void updateFileList(final ArrayList<BaseItem> list, boolean shouldShowBlank) {
        if (baseActivity == null || baseActivity.isFinishing()) {
            return;
        }
        if (((list != null && list.size() > 0) || shouldShowBlank)) {
            hideLoading();
        }
        FileItemsList temp = obtainItemList();
        if (canShowFolder(folder)) {
            ArrayList<LocalItem> localItems = uploadProxy.getUploadingItems(folder.getId());
            if (localItems != null)
                temp.addAll(localItems);
        }
        if (list != null)
            temp.addAll(list);
        onItemsChanged(temp);
        bindAdapter(temp);
        notifyPageLoaded(temp.size(), shouldShowBlank);

    }

    /**
     * Adds one row, then shows the count header and hides the empty view, since the list now has
     * an entry.
     */
    public void addItem(BaseItem item) {
        if (adapter != null)
            adapter.addUniqueItems(new BaseItem[]{item});
        setCountVisible(true);
        hideEmptyView();
        notifyAdapterChanged();
    }
    /**
     * 根据是否多选来创建相对应的Adapter并绑定到列表
     */
    public void bindAdapter(FileItemsList items) {
        // The items argument is installed only when the adapter is first created. Later calls rely
        // on it already being the adapter's own list, which obtainItemList returns, and only
        // trigger a redraw.
        if (adapter == null) {
            adapter = createAdapter(multiSelect, needExpandItem);
            adapter.setItems(items);
        }
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
        // A fresh expand listener replaces the old one on every bind. When the expanded row sits
        // within one position of the last visible row, the list scrolls to it after the row
        // animation. Example: last visible 14, position 13 scrolls; position 12 does not.
        adapter.setItemExpandListener(new OnItemExpandListener() {
            @Override
            public void onExpandStatusChanged(boolean isExpand, final int position) {
                if (listView != null) {
                    int last = listView.getLastVisiblePosition();
                    if (position >= 0 && last - position <= 1) {
                        listView.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.smoothScrollToPosition(position);
                                    }
                                }
                                , FileItemMenuBar.animationDuration);
                    }

                }
            }
        });
    }


    protected void hideCheckBottomWindow() {
        if (checkBottomWindow != null)
            checkBottomWindow.dismiss();
    }

    /**
     * Returns only the selected items, not all rows, and null while there is no adapter.
     */
    public List<BaseItem> getItems() {
        return adapter != null ? adapter.getSelectedItems() : null;
    }


    /**
     * Once the removal animation ends, the header is recounted and the empty view is shown if no
     * rows remain.
     */
    public void removeItemsFromList(List<BaseItem> items) {
        removeItemsWithAnimation(items, new Runnable() {
            @Override
            public void run() {
                notifyAdapterChanged();
                if (isEmpty()) {
                    showEmptyView();
                }
            }
        });

    }


    /**
     * Collects the on-screen views of the given items. Items scrolled out of view, or absent from
     * the adapter, produce no view but are still passed to the adapter for removal along with the
     * callback.
     */
    public void removeItemsWithAnimation(List<BaseItem> items, Runnable r) {
        if (items == null || items.size() <= 0 || adapter == null || listView == null)
            return;
        View item;
        ArrayList<View> views = new ArrayList<View>();
        for (BaseItem selectedItem : items) {
            int position = adapter.indexOfItem(selectedItem) - listView.getFirstVisiblePosition();
            item = listView.getChildAt(position);
            if (item != null)
                views.add(item);
        }
        adapter.removeItemsWithAnimation(views, items, r);
    }

    /**
     * 设置文件列表顶部的行数可见
     */

    public void setCountVisible(boolean visible) {
        // Does nothing before onCreateView has found the count view.
        if (fileCountView != null) {
            if (visible) {
                fileCountView.setVisibility(View.VISIBLE);
            } else {
                fileCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For the root folder, ids zero or below, with visible true, the label is tagName and the
     * counts follow in a black suffix after a colon. Otherwise the label is the counts alone. A
     * total of zero hides the view; this method never makes it visible again, setCountVisible
     * does.
     */
    public void showFileCount(boolean visible, int folderCount, int fileCount) {
        if (fileCountView == null || !isAdded())
            return;
        Suffix suffix = null;
        String lable = "";
        if (folder != null && folder.getId() <= 0 && visible) {// 如果是根目录才 显示tagName
            String colon = getResources().getString(R.string.colon);
            lable = tagName;
            suffix = new Suffix(colon + " "
                    + getResources().getString(R.string.file_count, folderCount, fileCount), Color.BLACK);
        } else
            lable = getResources().getString(R.string.file_count, folderCount, fileCount);
        if (suffix == null) {
            fileCountView.setTextWithSuffix(lable, "...");

        } else {
            fileCountView.setTextWithSuffix(lable, "...", suffix);
        }

        if (folderCount + fileCount <= 0) {
            fileCountView.setVisibility(View.GONE);
        }

    }

    public abstract void loadData(boolean toggle,boolean checked);


    /**
     * Stores the three flags on the folder in argument order. Without expandable items the adapter
     * also leaves multi-select and hides labels.
     */
    public void updateFolderFlags(boolean invited, boolean external, boolean department) {
        if (getActivity() == null)
            return;
        folder.setIs_invited_collab_folder(invited);
        folder.setIs_owned_collab_folder(external);
        folder.setIs_external_collab_folder(department);
        if (!needExpandItem && adapter != null) {
            adapter.setMultiSelectMode(false);
            adapter.setLabelVisible(false);
        }


    }

    /**
     * Stops the refresh spinner in every case. Five exception types map to two messages. Any other
     * type returns false, leaving the caller to handle it. Dialog work is posted to the UI thread,
     * so this can be called from a background callback.
     */
    public boolean handleNetworkError(NetworkException e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null)
                    refreshLayout.stopRefreshing();
            }
        });
        String message = "";
        if (NetExcep.bad_resource_id.equals(e.getExceptionType())) {
            message = getString(R.string.folder_not_exist_or_deleted);
        } else if (NetExcep.resource_not_found.equals(e.getExceptionType())) {
            message = getString(R.string.folder_not_exist_or_deleted);
        } else if (NetExcep.action_validation_error.equals(e.getExceptionType())) {
            message = getString(R.string.folder_not_exist_or_deleted);
        } else if (NetExcep.resource_access_denied.equals(e.getExceptionType())) {//权限被收回
            message = getString(R.string.exception_resource_access_denied);
        } else if (NetExcep.action_permission_denied.equals(e.getExceptionType())) {// 权限被收回 操作不允许
            message = getString(R.string.exception_resource_access_denied);
        }
        if (TextUtils.isEmpty(message)) {
            return false;
        }

        final String finalMessage = message;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A visible alert blocks a new one. A hidden but existing alert is dismissed and
                // replaced.
                if (messageBox != null) {
                    if (messageBox.isVisible())
                        return;
                    messageBox.dismiss();
                }
                messageBox = MessageBoxFactory.createAlertBoxWithListener(baseActivity.getString(R.string.tips),
                        baseActivity.getString(R.string.ok),
                        ALERT_TYPE.ERROR,
                        finalMessage,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // OK closes the alert and asks the listener for a new fragment.
                                messageBox.dismiss();
                                requestNewFragmentListener.onNewFragmentRequested();

                            }
                        });
                messageBox.show(getChildFragmentManager(), "file_not_exist");
            }
        });
        return true;
    }

    public abstract void cancelPendingTasks();

    /**
     * Finds the row by queue index and removes it through onUploadItemAdded, which also recounts.
     */
    public void removeUploadItem(long index) {
        if (adapter != null) {
            int position = adapter.getLocalPosition(index);
            LocalItem localItem = (LocalItem) adapter.getItem(position);
            if (localItem != null)
                onUploadItemAdded(localItem);
        }
    }


    /**
     * Clears the adapter's rows before showing the empty view, so rows cannot show behind it. The
     * arrow's right margin is 20 dp at the root and 68 dp elsewhere.
     */
    public void showEmptyView() {
        clearAdapterItems();
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            View view = emptyView.findViewById(R.id.img_arrow);
            if (view != null) {//调整箭头的偏移位置
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                if (PageSwitcher.isRoot(getFolderItem())) {
                    layoutParams.rightMargin = SystemHelper.dpToPx(baseActivity, 20.0F);
                } else {
                    layoutParams.rightMargin = SystemHelper.dpToPx(baseActivity, 68.0F);
                }
                view.setLayoutParams(layoutParams);
            }
        }
    }

    public void hideEmptyView() {
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
    }

    public void hideLoading() {
        View loading = rootView.findViewById(R.id.loading);
        if (loading != null)
            loading.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (adapter != null && !adapter.isEmpty() && loadFromCache) {
            loadFirstPage();
        } else
            onLoadPage(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The folder comes from the arguments if no saved state supplied one. The download and
        // upload proxies are built here, so every listener that uses them depends on onCreate
        // having run.
        super.onCreate(savedInstanceState);
        if (folder == null) {
            folder = getFolderItem();
        }
        inflater = LayoutInflater.from(getActivity());
        downloadProxy = new DownloadEventHandleProxy(baseActivity, downloadStateListener) {
            @Override
            protected void onUpdateFailed(Exception e) {
                if (e instanceof NetworkException) {
                    handleException((NetworkException) e);
                }
            }

            @Override
            public void onOfflineCancelled(BaseItem item) {
                onOfflineCanceled(item);
            }


        };
        uploadProxy = new UploadEventHandleProxy(baseActivity, queueAddedListener, queueItemRemovedListener, uploadStateListener);
        // Registered here and unregistered in onDestroy, both only when uploads are enabled.
        if (isUploadEnabled())
            uploadProxy.registerListeners();
        Bundle arguments = getArguments();
        // Missing arguments or keys leave the field defaults in place.
        if (arguments != null) {
            if (arguments.containsKey("need_expand_item")) {
                needExpandItem = arguments.getBoolean("need_expand_item");
            }
            if (arguments.containsKey("load_form_cache")) {
                loadFromCache = arguments.getBoolean("load_form_cache");
            }
        }
    }

    public void loadFirstPage() {
        loadWithBlank(false);
    }

    /**
     * Each call starts a new background task. The flag travels in the bundle under
     * "shouldShowBlank", the key loadItemsForBundle reads.
     */
    public void loadWithBlank(boolean shouldShowBlank) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("shouldShowBlank", shouldShowBlank);
        TaskBuilder.getInstance().startTask(new LoadSourceFormLibrary(), bundle);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        inflateRootView(inflater);
        listView = (ListView) rootView.findViewById(R.id.file_list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the collaboration guide is considered if the feature is on
                // and at least one of its three guides has not been shown yet.
                if (scrollState == SCROLL_STATE_IDLE){
                    if( (!UserGuide.isOutsideCollaberFolderGuideShown(getActivity()) || !UserGuide.isDepartmentCollaberFolderGuideShown(getActivity()) || !UserGuide.isInsideCollaberFolderGuideShown(getActivity())) && CybezoConfiguration.collabGuideEnabled)
                        showCollaberGuideDialog();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        fileCountView = (SuffixTextView) rootView.findViewById(R.id.tv_filecountinfo);
        // Placeholder text until the first count replaces it.
        fileCountView.setTextWithSuffix(getString(R.string.refreshing_file_list), "...");
        refreshLayout = (CustomRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes false, so it restarts only the network loader without
                // re-reading the cache.
                refreshPage(false);
            }
        });
        emptyView = (FrameLayout) rootView.findViewById(R.id.emptyview);
        // The subclass's empty view fills the container, which stays hidden until showEmptyView.
        if (emptyView != null) {
            emptyView.addView(createEmptyView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            emptyView.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Non-null while the guide dialog is open; showCollaberGuideDialog uses it to keep to one
     * dialog at a time.
     */
    protected CollaberGuidDialog collaberGuidDialog;

    private void showCollaberGuideDialog() {
        boolean guidInsideCollabFolder = false;
        boolean guidOutsideCollabFolder = false;
        boolean guidDepartmentCollabFolder = false;

        // Visible rows are scanned only while at least one guide is still unseen. The loop stops
        // before the last visible position.
        if (!(UserGuide.isInsideCollaberFolderGuideShown(baseActivity) && UserGuide.isOutsideCollaberFolderGuideShown(baseActivity) && UserGuide.isDepartmentCollaberFolderGuideShown(baseActivity))) {
            final int first = listView.getFirstVisiblePosition();
            for (int i = first; i < listView.getLastVisiblePosition(); i++) {
                View s = listView.getChildAt(i - first);
                if (s != null && s instanceof FileItemMenuBar) {
                    FileItemMenuBar fileItemMenuBar = (FileItemMenuBar) s;
                    BaseItem baseItem = fileItemMenuBar.getItem();
                    if (baseItem instanceof FolderItem) {
                        FolderItem folderItem = (FolderItem) baseItem;
                        // The inside guide applies to a collaboration folder that is neither
                        // external nor a department folder; the other two flags follow their own
                        // folder kinds.
                        if (folderItem.isCollaberFolder() && !folderItem.isExternalCollabFolder() && !folderItem.isDepartmentFolder()) {
                            guidInsideCollabFolder = true;
                        }
                        if (folderItem.isExternalCollabFolder())
                            guidOutsideCollabFolder = true;
                        if (folderItem.isDepartmentFolder())
                            guidDepartmentCollabFolder = true;

                    }

                }
            }
        }
        // Guides already shown are cleared, so the dialog covers only the guides still unseen.
        if(UserGuide.isInsideCollaberFolderGuideShown(baseActivity)) {
            guidInsideCollabFolder = false;
        }
        if(UserGuide.isOutsideCollaberFolderGuideShown(baseActivity)){
            guidOutsideCollabFolder = false;
        }
        if(UserGuide.isDepartmentCollaberFolderGuideShown(baseActivity)){
            guidDepartmentCollabFolder = false;
        }

        // Dismissal marks the guides shown and clears the field, which allows a later guide.
        if ((guidInsideCollabFolder || guidOutsideCollabFolder || guidDepartmentCollabFolder) && collaberGuidDialog == null) {
            //显示协作文件夹新手引导
            collaberGuidDialog = new CollaberGuidDialog();
            Bundle args = new Bundle();
            args.putBoolean("shouldGuidInsideCollaber", guidInsideCollabFolder);
            args.putBoolean("shouldGuidOutsideCollaber", guidOutsideCollabFolder);
            args.putBoolean("shouldGuidDepartmentCollaber", guidDepartmentCollabFolder);
            collaberGuidDialog.setArguments(args);
            collaberGuidDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    collaberGuidDialog.markGuidsShown();
                    collaberGuidDialog = null;
                }
            });
            collaberGuidDialog.show(getFragmentManager(), "CollaberGuidDialog");
        }
    }

    @Override
    public void onDestroy() {
        // The listener is cleared and upload listeners unregistered before the executer's tasks
        // are cancelled and the base class is destroyed.
        requestNewFragmentListener = null;
        if (isUploadEnabled())
            uploadProxy.unregisterListeners();
        taskExecuter.cancelAll();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the subclass's pending work and closes the selection bar while the fragment is not
        // in front.
        cancelPendingTasks();
        hideCheckBottomWindow();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With a selection still active, loadData(false, false) rebuilds the selection state. Rows
        // are always redrawn.
        if (adapter != null) {
            if (adapter.getSelectedItems() != null && adapter.getSelectedItems().size() > 0) {
                loadData(false,false);
            }
            adapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same keys that restoreState reads back.
        outState.putInt("limit", limit);
        outState.putInt("offset", offset);
        outState.putSerializable("tag_name", tagName);
        outState.putSerializable("ItemInfo", folder);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Download progress listeners are registered only between onStart and onStop, and only
        // when downloads are enabled.
        if (isDownloadEnabled())
            downloadProxy.registerProgressListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isDownloadEnabled())
            downloadProxy.unregisterProgressListener();
    }

    /**
     * Only recounts the header from the adapter's items through setItems; it does not call
     * notifyDataSetChanged on the adapter.
     */
    public void notifyAdapterChanged() {
        if (adapter != null) {
            setItems(adapter.getItems());
        }
    }

    /**
     * With an adapter, its own item list is cleared and returned, so callers fill the adapter's
     * data directly; otherwise a new empty list is returned.
     */
    protected FileItemsList obtainItemList() {
        FileItemsList temp;
        if (adapter != null) {
            temp = adapter.getItems();
            temp.clear();
        } else
            temp = new FileItemsList();
        return temp;
    }

    /**
     * 显示loading
     */
    public void showLoading() {
        // Skipped while the pull-to-refresh spinner runs, so two progress indicators never show
        // together. Before onCreateView refreshLayout is null and nothing is shown.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            View loading = rootView.findViewById(R.id.loading);
            if (loading != null) {
                loading.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Reads the folder from the "ItemInfo" argument only when none is set; returns null if neither
     * exists.
     */
    public FolderItem getFolderItem() {
        if (folder == null) {
            Bundle argument = getArguments();
            if (argument != null && argument.containsKey("ItemInfo")) {
                folder = (FolderItem) argument.getSerializable("ItemInfo");
            }
        }
        return folder;
    }

    /**
     * Falls back to the list view's adapter, so listView must already exist.
     */
    public FileListAdapter getAdapter() {
        if (adapter == null) {
            adapter = (FileListAdapter) listView.getAdapter();
        }
        return adapter;
    }

    public void clearAdapterItems() {
        if (adapter != null) {
            // Passing null to setItems is how rows are cleared here.
            adapter.setItems((FileItemsList) null);
        }
    }

    public boolean isEmpty() {
        return adapter == null || adapter.isEmpty();
    }

    public void clearAdapterSelection() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * 重命名文件或文件夹
     */
    public void renameItem(final BaseItem item) {
        // The new name is set on the item before the server call, so the row can change at once.
        // An error or a false result restores the old name. A true result reports success and
        // refreshes the row through onItemRenamed. The result is cast to Boolean.
        if (PermissionsManager.isLockedByOther(baseActivity, item)) {
            showFileLockedDialog(item);
            return;
        }
        RenameDialog renameDialog = new RenameDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title_Name", baseActivity.getString(R.string.rename));
        bundle.putSerializable("ItemInfo", item);
        renameDialog.setArguments(bundle);
        final String oldName = item.getName();
        renameDialog.setOnRenameClicked(new OnRenameClicked() {
            @Override
            public void onRenamed(final String newName) {
                item.setName(newName);
                ItemOperatorHelper.refreshItem(baseActivity, item, new ItemOperatorCallback() {


                    @Override
                    public void onError(NetworkException exe) {
                        item.setName(oldName);
                        handleException(exe);
                    }

                    @Override
                    public boolean isAllowed() {
                        MessageBoxFactory.showLoading(baseActivity, getString(R.string.renaming));
                        return true;
                    }

                    @Override
                    public boolean onSuccess(final Object result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ((Boolean) result) {
                                    MessageBoxFactory.showSuccessMessage(getString(R.string.file_name_modify_success));
                                    onItemRenamed(item);
                                } else {
                                    MessageBoxFactory.dismissProgressDialog();
                                    item.setName(oldName);
                                }
                            }
                        });

                        return false;
                    }
                });


            }
        });
        renameDialog.show(baseActivity.getSupportFragmentManager(), "rename");
    }

    /**
     * Folders and files get different wording. A trash retention period above zero appends a
     * sentence with the number of days, for example 30.
     */
    protected String getDeleteConfirmMessage(BaseItem item) {
        Contact contact = SettingProvider.getContact(baseActivity);
        StringBuilder confirmMessageBuilder = new StringBuilder(item.isFolder() ?
                getString(R.string.confirm_delete_folder_or_not)
                : getString(R.string.confirm_delete_file_or_not));
        if (contact != null && contact.getTrash_period() > 0) {
            confirmMessageBuilder.append(getString(R.string.file_move_trash_save_days, contact.getTrash_period()));
        }
        return confirmMessageBuilder.toString();
    }

    /**
     * Reads the hosting activity's intent extras and defaults to true when there are none or the
     * key is missing.
     */
    protected boolean shouldExpandItemFlag() {
        Bundle bundle = getActivity().getIntent().getExtras();
        return bundle == null || bundle.getBoolean("need_expand_item", true);
    }


    public void onItemRenamed(BaseItem item) {
        refreshItem(item);
    }

    /**
     * Hook called by updateFileList with the merged list just before it is bound; the default does
     * nothing.
     */
    public void onItemsChanged(FileItemsList items) {
    }

    public void setFolderItem(FolderItem item) {
        folder = item;
        AppDebug.debug(tag, " ======================================>>>>>>>>>> setItem " + item.getId());
    }

    public void removeItemFromList(BaseItem item) {
        if (item != null) {
            List<BaseItem> items = new ArrayList<BaseItem>();
            items.add(item);
            removeItemsFromList(items);
        }
    }

    /**
     * Both success statuses leave multi-select and animate the rows away. The info box appears
     * when the result equals successToRootStatus and not successStatus. It says the original
     * folder no longer exists and the items went to the root.
     */
    public void restoreItems(final List<BaseItem> items){
        if(items != null && items.size()>0){
            BaseItem[] baseItems = items.toArray(new BaseItem[items.size()]);
            ItemOperatorHelper.restoreItems(getActivity(), new ItemOperatorCallback() {
                @Override
                public boolean onSuccess(final Object result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageBoxFactory.dismissProgressDialog();
                            if (result != null) {
                                if (ItemRestoreTask.successStatus.equals(result) || ItemRestoreTask.successToRootStatus.equals(result)) {
                                    setLoading(false);
                                    hideCheckBottomWindow();
                                    removeItemsFromList(items);
                                }
                                if (!ItemRestoreTask.successStatus.equals(result) && ItemRestoreTask.successToRootStatus.equals(result)) {
                                    MessageBoxFactory.createInfoBox(getString(R.string.tips),
                                            getString(R.string.ok),
                                            getString(R.string.origin_folder_not_exist_save_to_root)
                                    ).show(getActivity().getSupportFragmentManager(), "tips");

                                }
                            }
                        }
                    });
                    return false;
                }

                @Override
                public void onError(NetworkException exe) {
                    handleException(exe);
                }

                @Override
                public boolean isAllowed() {
                    return true;
                }
            }, baseItems);
        }
    }

    /**
     * Despite the name, this switches the adapter's multi-select mode. Passing false also hides
     * the bottom window.
     */
    public void setLoading(boolean loading) {
        if (getAdapter() != null) {
            getAdapter().setMultiSelectMode(loading);
        }
        if (!loading) {
            hideCheckBottomWindow();
        }
    }

    /**
     * Requires download permission on every item and a non-personal account. On refusal, a
     * personal account gets one toast and a list containing a folder gets another; any other
     * refusal is silent.
     */
    public void onReviewItems(List<BaseItem> items) {
        if (PermissionsManager.canDownloadAllFiles(items) &&
                !SettingProvider.getContact(getActivity()).isPersonal_user()) {
            FileItem[] fileItems = items.toArray(new FileItem[items.size()]);
            ItemOperatorHelper.reviewFiles(getActivity(), fileItems);
            setLoading(false);
        } else {
            if (SettingProvider.getContact(getActivity()).isPersonal_user()) {
                MessageBoxFactory.showInfoToast(getActivity(), getString(R.string.personal_user_cant_review));
            } else if (PermissionsManager.containsAnyFolder(items)) {
                MessageBoxFactory.showInfoToast(getActivity(), getString(R.string.only_file_can_review));
            }
        }
    }

    /**
     * force with cache loading re-reads the library first. The network loader is restarted in
     * every case.
     */
    public void refreshPage(boolean force) {
        if (force && loadFromCache) {
            loadFirstPage();
        }
        taskExecuter.ensureLooperStarted();
    }


    @Override
    public void onPageHidden() {
        super.onPageHidden();
        // Scrolls back to the top over 150 ms when the page is hidden.
        if (listView != null)
            listView.smoothScrollToPositionFromTop(0, 0, 150);
    }

    public void stopRefresh() {
        if (refreshLayout != null)
            refreshLayout.stopRefreshing();
    }

    /**
     * The item's current favorite state decides whether the item is favorited or unfavorited. Only
     * a true result updates the row through setFrequentlyUsed and shows a toast, and only while
     * the activity is alive. Errors go to handleException after the base callback.
     */
    public void toggleFavorite(final BaseItem item) {
        if (item == null)
            return;
        if (item.isFavorite()) {
            MobclickAgent.a(baseActivity, "RemoveMarked");
            ItemOperatorHelper.unfavoriteItem(baseActivity, item, new SimpleItemOperatorCallback() {
                @Override
                public void onError(NetworkException exe) {
                    super.onError(exe);
                    handleException(exe);
                }

                @Override
                public boolean onSuccess(Object result) {
                    if (result != null && (Boolean) result) {
                        if (baseActivity != null && !baseActivity.isFinishing())
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setFrequentlyUsed(item, false);
                                    MessageBoxFactory.showInfoToast(baseActivity, getString(R.string.cancel_mark_success));
                                }
                            });
                    }
                    return false;
                }
            });

        } else {
            MobclickAgent.a(baseActivity, "Marked");
            ItemOperatorHelper.favoriteItem(baseActivity, item, new SimpleItemOperatorCallback() {
                @Override
                public void onError(NetworkException exe) {
                    super.onError(exe);
                    handleException(exe);
                }

                @Override
                public boolean onSuccess(Object result) {
                    if (result != null && (Boolean) result) {
                        if (baseActivity != null && !baseActivity.isFinishing())
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setFrequentlyUsed(item, true);
                                    MessageBoxFactory.showInfoToast(baseActivity, getString(R.string.add_mark_success));
                                }
                            });
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Permanently deletes the items from the trash. The progress dialog closes on any result. Only
     * true leaves multi-select and removes the rows.
     */
    public void removeItems(final List<BaseItem> items) {
        if (items != null && items.size() > 0) {
            BaseItem[] baseItems = items.toArray(new BaseItem[items.size()]);
            ItemOperatorHelper.removeItems(getActivity(), new ItemOperatorCallback() {
                @Override
                public boolean onSuccess(final Object result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageBoxFactory.dismissProgressDialog();
                            if (result != null && (Boolean) result) {
                                setLoading(false);
                                hideCheckBottomWindow();
                                removeItemsFromList(items);
                            }
                        }

                    });
                    return false;
                }

                @Override
                public void onError(NetworkException exe) {
                    handleException(exe);
                }

                @Override
                public boolean isAllowed() {
                    return true;
                }
            }, baseItems);
        }
    }
    /**
     * Updates a bottom-window item's state without changing its text.
     */
    protected void setBottomWindowState(int which,boolean enable){
        updateBottomWindow(which,enable,null);
    }


    /**
     * 删除指定的文件
     */
    public void confirmDeleteItems(final List<BaseItem> items) {
        // Returns silently for an empty list or when any item lacks delete permission. Items
        // locked by another user stop the whole delete with a toast, worded for several items when
        // the list has more than one. The confirmation text comes from the first item alone.
        if (items == null || items.size() <= 0 || !PermissionsManager.canDeleteAll(items))
            return;
        if (PermissionsManager.containsLockedByOther(getActivity(), items)) {
            MessageBoxFactory.showInfoToast(getActivity(), items.size() > 1 ? getString(R.string.cant_delete_some_files_locked) : getString(R.string.file_be_locked));
            return;
        }

        final BaseItem[] item = items.toArray(new BaseItem[items.size()]);
        baseActivity.showPopDialog(
                getDeleteConfirmMessage(item[0]),
                getString(R.string.ok), getString(R.string.cancel), new SimplePopDialogCallBack(new Bundle()) {
                    @Override
                    public void onResult(int id, String text) {
                        if (getString(R.string.ok).equals(text)) {
                            ItemOperatorHelper.deleteItems(getActivity(), new ItemOperatorCallback() {
                                @Override
                                public boolean onSuccess(final Object result) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (result != null && (Boolean) result) {
                                                MessageBoxFactory.showSuccessMessage(getString(R.string.delete_success));
                                                // Selection is reset only while attached; the rows
                                                // are removed either way.
                                                if (getActivity() != null) {
                                                    setLoading(false);
                                                    clearAdapterSelection();
                                                }
                                                removeItemsFromList(items);
                                            } else {
                                                MessageBoxFactory.dismissProgressDialog();
                                            }
                                        }
                                    });
                                    return false;
                                }

                                @Override
                                public void onError(NetworkException exe) {
                                    handleException(exe);
                                }

                                @Override
                                public boolean isAllowed() {
                                    MessageBoxFactory.showLoading(baseActivity, getString(R.string.deleting));
                                    return true;
                                }
                            }, item);
                        }
                    }
                });
    }


    /**
     * Only one lock dialog at a time. The message names the locking user and their login, so the
     * item must carry a lock user.
     */
    protected void showFileLockedDialog(BaseItem item) {
        if (lockedMessageBox == null || !lockedMessageBox.isVisible()) {
            lockedMessageBox = MessageBoxFactory.createInfoBox(
                    baseActivity.getString(R.string.tips),
                    baseActivity.getString(R.string.ok),
                    String.format(baseActivity.getString(R.string.exception_file_locked_with_locker), item.getLock_user().getName(), item.getLock_user().getLogin()));
            lockedMessageBox.show(baseActivity.getSupportFragmentManager(), "filelocked");
        }
    }

    /**
     * Items open only when every item can be downloaded, but multi-select is left in all cases.
     */
    public void handleItemsAction(List<BaseItem> items) {
        if (PermissionsManager.canDownloadAll(items)) {
            ItemOperatorHelper.openItems(baseActivity, items);
        }
        setLoading(false);
    }

    /**
     * 清除选中状态
     */
    public boolean clearSelection() {
        // Returns true when multi-select was on and has now been left, false when there was
        // nothing to clear.
        if (adapter != null && adapter.isMultiSelectMode()) {
            setLoading(false);
            return true;
        }
        return false;
    }

    public CustomRefreshLayout refreshLayout;

    /**
     * Each page callback reads folder and its filter type when it runs, so folder must be set
     * before the looper starts. onLoadPage and refreshPage start the looper, and onDestroy cancels
     * its tasks.
     */
    private TaskGroupExecuter<T> taskExecuter = new TaskGroupExecuter<T>(5, 30) {
        @Override
        protected PageResultBundle loadFirstPage(int pageNums) {
            return loadPageBundle(folder.getId(), getFilterType(folder.getId()), pageNums);
        }

        @Override
        protected T loadPage(int begin, int pagSize) {
            return loadPageItems(folder.getId(), getFilterType(folder.getId()), begin, pagSize);
        }

        @Override
        protected void onPagesLoaded(boolean hasMore, HashMap pageList) {
            savePageResult(hasMore, folder.getId(), getFilterType(folder.getId()), pageList);
        }


    };
}

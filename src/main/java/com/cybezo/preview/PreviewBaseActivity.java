/*
 * Base screen for previewing one file. It holds the current FileItem, builds the top and bottom
 * bars, and turns menu names or confirmed tips dialogs into rename, delete, favorite,
 * offline-cache and update operations run through ItemOperatorHelper. Results from those
 * operations are posted with runOnUiThread before they touch views or the item. Each successful
 * change is logged in updatedItems or deletedItems; both lists survive instance-state saves and go
 * back to the caller through buildResultBundle when onBackPressed finishes the screen. Subclasses
 * supply page rendering and navigation through the abstract methods, and the download listener is
 * registered between onStart and onStop.
 */
package com.cybezo.preview;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.common.UserGuide;
import com.cybezo.decoder.listener.OnTouchPageListener;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.RenameDialog;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.filemenuibar.MenuItemBeen;
import com.cybezo.folderlist.filemenuibar.business.ItemOperatorCallback;
import com.cybezo.folderlist.filemenuibar.business.ItemOperatorHelper;
import com.cybezo.folderlist.filemenuibar.business.SimpleItemOperatorCallback;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.ItemInfo;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.LocalItem;
import com.cybezo.network.NetworkException;
import com.cybezo.orm.LibraryService;
import com.cybezo.preview.holder.ViewerButtonHolder;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.widget.event.DoubleClickManager;
import com.cybezo.zsyp.R;
import com.renvanix.TransportManagerNew;
import com.renvanix.download.DownloadProgressListener;
import com.renvanix.download.SimpleOnDownloadStateChangedListener;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Fields filled by initViews (titleView, topBar, contentContainer, gridPreviewButton) and by
 * setupBottomBar (lowerButtons, buttonHolder) are read by later methods such as onItemRenamed,
 * showToolbar and showGridPreview. Both setup calls therefore need to run once a layout holding
 * their view ids is in place.
 */
public abstract class PreviewBaseActivity extends BaseActivity {
    /**
     * Set by setupBottomBar from the lowerButtons id and null before that, which is why
     * hideToolbar and scheduleUserGuide check it first.
     */
    protected ViewGroup lowerButtons;
    /**
     * Replaced by a new holder each time setupBottomBar runs with shown true. While it is null
     * there is no bottom menu to refresh, and onBackPressed finishes without setting a result.
     */
    protected ViewerButtonHolder buttonHolder;
    /**
     * Each tips box is dismissed before a new one is assigned, so at most one of each kind is
     * open; its confirm listener dismisses it again.
     */
    BaseMessageBox offlineWifiTipsBox;
    /**
     * Kept so showFileLocked can reuse an already visible box instead of stacking a second one.
     */
    private BaseMessageBox fileLockedBox;
    BaseMessageBox deleteTipsBox;
    BaseMessageBox cancelOfflineBox;
    private TextView pageNumberView;
    ImageView gridPreviewButton;
    /**
     * Comes from the launching intent or from saved state in onCreate. Rename and favorite results
     * change this object in place rather than replacing it.
     */
    FileItem currentItem;
    protected ViewGroup contentGroup;
    protected ViewGroup contentContainer;
    /**
     * Saved under "hasBottomBarVisable" and reapplied by setupBottomBar. scheduleUserGuide also
     * checks it before showing the guide.
     */
    boolean bottomBarVisible = true;
    /**
     * Flipped only by showToolbar and hideToolbar; a page tap reads it to decide which one to
     * call.
     */
    private boolean toolbarShowing = true;
    private View topBar;
    private TextView titleView;
    /**
     * Returned to the caller as "item_deleted". The screen stays open after a delete, so this flag
     * is how the caller learns of it.
     */
    protected boolean itemDeleted = false;

    /**
     * A tap on the page toggles both bars. A long press offers saving the image only when the
     * item's permissions allow downloading; otherwise nothing happens.
     */
    protected OnTouchPageListener touchPageListener = new OnTouchPageListener() {
        @Override
        public void onPageClick(View view) {
            if (isToolbarShowing()) {
                hideToolbar();
            } else {
                showToolbar();
            }
        }

        @Override
        public void onPageLongClick(View view, final String name, final Uri uri) {
            if (PermissionsManager.canDownload(currentItem.parsePermissions())) {
                // The sheet holds a single entry, so onResult ignores index and menuName and
                // always saves. The tag string is kept exactly as other code may look it up.
                showBottomDialog(null, getString(R.string.cancel), new SimplePopDialogCallBack(new Bundle()) {
                    @Override
                    public void onResult(int index, String menuName) {
                        // The image is copied from the URI's decoded path, so the URI must point
                        // to a local file path.
                        saveImageToAlbum(name, uri.getPath());
                    }
                }, "cancelOffine", new MenuItemBeen(getString(R.string.save_pictures)));
            }
        }

        @Override
        public boolean isToolbarVisible() {
            return isToolbarShowing();
        }
    };

    /**
     * Registered in onStart and removed in onStop, so download events that arrive while the screen
     * is stopped are not seen here.
     */
    protected SimpleOnDownloadStateChangedListener downloadStateListener = new SimpleOnDownloadStateChangedListener() {

        @Override
        public void onSuccess(long file_id, long uniquekey) {
            // Refreshes the bottom buttons for currentItem, records it as updated and shows the
            // offline success toast.
            onOfflineFinished(currentItem, true);
        }

        @Override
        public void onFault(long file_id, long uniquekey) {
            // Only a failure whose unique key equals the current item's id shows the toast;
            // failures for other downloads are not reported here.
            if (uniquekey == currentItem.getId()) {
                MessageBoxFactory.showInfoToast(PreviewBaseActivity.this, getString(R.string.offline_fail));
            }
        }
    };
    /**
     * Items deleted on this screen. Nothing checks for duplicates here, unlike updatedItems.
     */
    private ArrayList<FileItem> deletedItems = new ArrayList<>();
    /**
     * Items changed on this screen. recordUpdatedItem keeps at most one entry per equal item, and
     * the latest copy replaces the older one.
     */
    private ArrayList<FileItem> updatedItems = new ArrayList<>();
    /**
     * Runs when the mobile-traffic warning is confirmed, either by its button or through
     * onTipsConfirmed. It always acts on currentItem, not on an item passed elsewhere.
     */
    private View.OnClickListener offlineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (offlineWifiTipsBox != null) {
                offlineWifiTipsBox.dismiss();
            }
            ItemOperatorHelper.toggleOfflineCache(PreviewBaseActivity.this, currentItem);
            MobclickAgent.a(PreviewBaseActivity.this, "Offline");
        }
    };
    /**
     * Confirms the cancel-offline prompt and clears the cache for getItem(), which is currentItem.
     */
    private View.OnClickListener cancelOfflineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MobclickAgent.a(PreviewBaseActivity.this, "CancelOffline");
            if (cancelOfflineBox != null) {
                cancelOfflineBox.dismiss();
            }
            ItemOperatorHelper.clearOfflineCache(PreviewBaseActivity.this, getItem(), new ItemOperatorCallback() {
                @Override
                public void onError(NetworkException exception) {
                    handleException(exception);
                }

                @Override
                public boolean isAllowed() {
                    return true;
                }

                @Override
                public boolean onSuccess(Object result) {
                    // Only a non-null true result shows the toast and refreshes the buttons. A
                    // false or null result changes nothing and shows nothing.
                    if (result != null && (boolean) result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageBoxFactory.showInfoToast(PreviewBaseActivity.this, getString(R.string.cancel_offline_success));
                                onOfflineFinished(getItem(), false);
                            }
                        });

                    }
                    return false;
                }
            });

        }
    };

    /**
     * The new name is applied to currentItem before the request is sent, so the item reads as
     * renamed while the request runs. The old name is restored on error or on a false result.
     */
    private RenameDialog.OnRenameClicked renameListener = new RenameDialog.OnRenameClicked() {
        @Override
        public void onRenamed(String name) {
            // Captured before setName so the callbacks below can roll back.
            final String oldName = currentItem.getName();
            currentItem.setName(name);
            MobclickAgent.a(PreviewBaseActivity.this, "Rename");
            ItemOperatorHelper.refreshItem(PreviewBaseActivity.this, currentItem, new ItemOperatorCallback() {
                @Override
                public void onError(NetworkException exception) {
                    currentItem.setName(oldName);
                    handleException(exception);
                }

                @Override
                public boolean isAllowed() {
                    // Shows the renaming progress dialog as part of this check, and the check
                    // always returns true.
                    MessageBoxFactory.showLoading(PreviewBaseActivity.this, getString(R.string.renaming));
                    return true;
                }

                @Override
                public boolean onSuccess(final Object result) {
                    // Skips all UI work once the activity is finishing, because runOnUiThread
                    // would then touch views that are going away.
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ((boolean) result) {
                                    // Records the renamed item for the caller before onItemRenamed
                                    // updates the title and reloads the page.
                                    recordUpdatedItem(currentItem);
                                    onItemRenamed(currentItem);
                                    MessageBoxFactory.showSuccessMessage(getString(R.string.file_name_modify_success));
                                } else {
                                    // On a false result the progress dialog is closed explicitly,
                                    // since no success message replaces it.
                                    MessageBoxFactory.dismissProgressDialog();
                                    currentItem.setName(oldName);
                                }
                            }
                        });
                    }
                    return false;
                }
            });
        }
    };
    /**
     * Runs after the delete prompt is confirmed and deletes currentItem. isAllowed shows the
     * deleting progress dialog.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (deleteTipsBox != null) {
                deleteTipsBox.dismiss();
            }
            MobclickAgent.a(PreviewBaseActivity.this, "Delete");
            ItemOperatorHelper.deleteItems(PreviewBaseActivity.this, new ItemOperatorCallback() {
                @Override
                public void onError(NetworkException exception) {
                    handleException(exception);
                }

                @Override
                public boolean isAllowed() {
                    MessageBoxFactory.showLoading(PreviewBaseActivity.this, getString(R.string.deleting));
                    return true;
                }

                @Override
                public boolean onSuccess(final Object result) {
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ((boolean) result) {
                                    MessageBoxFactory.showSuccessMessage(getString(R.string.delete_success));
                                    // Records the deletion and sets itemDeleted; the screen does
                                    // not close, so the caller learns of the delete from the
                                    // result bundle on back.
                                    onItemDeleted(currentItem);
                                }
                            }
                        });
                    }
                    return false;
                }
            }, currentItem);

        }
    };
    /**
     * The id argument is ignored; the viewer action bar colour is always applied.
     */
    @Override
    protected void setActionBarColor(int id){
        super.setActionBarColor(R.color.actionbar_bg_viewer);
    }
    /**
     * pageNumber is zero-based and shown one-based. For example, page 2 of 5 displays "3/5". A
     * count of 0 or 1 hides the label. The view is looked up on each call, so this also works
     * before any setup method runs.
     */
    public void updatePageNumber(int pageNumber, int count) {
        pageNumberView = (TextView) findViewById(R.id.pageNumber);
        if (pageNumberView != null) {
            if (count > 1) {
                pageNumberView.setText(String.format("%d/%d", pageNumber + 1, count));
                pageNumberView.setVisibility(View.VISIBLE);
            } else {
                pageNumberView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The full-screen flag is always passed on as false, whatever the caller asks for.
     */
    @Override
    public void setActionBarVisible(int visible, boolean isFullScreen) {
        super.setActionBarVisible(visible, false);
    }

    /**
     * Only the colour is applied, and setActionBarColor fixes that to the viewer colour.
     */
    @Override
    protected void initToolbar(Toolbar toolbar, int resourceId) {
        setActionBarColor(resourceId);
    }

    /**
     * Sets the panel that the grid-preview button checks and hides; it has to be set before that
     * button is clicked.
     */
    public void setPreviewContainer(ViewGroup viewGroup) {
        this.contentGroup = viewGroup;
    }

    public abstract void showItemPage(FileItem item, int position);

    /**
     * Matches menuName against localized string resources in order, and the first match wins. A
     * null item or an empty name returns at once, and an unknown name does nothing.
     */
    protected void handleMenuAction(FileItem item, String menuName) {
        if (item == null || TextUtils.isEmpty(menuName))
            return;
        if (getString(R.string.downloaded_files_tolocal).equals(menuName)) {
            downloadForOffline(item);
            return;
        }
        if (getString(R.string.update).equals(menuName)) {
            updateFile(item);
            return;
        }
        if (getString(R.string.collabmember).equals(menuName)) {
            MobclickAgent.a(this, "CollabMember");
            ItemOperatorHelper.openItem(this, item);
            return;
        }
        if (getString(R.string.rename).equals(menuName)) {
            renameItem(item);
            return;
        }
        if (getString(R.string.delete).equals(menuName)) {
            deleteItem(item);
            return;
        }
        if (getString(R.string.label).equals(menuName)) {
            MobclickAgent.a(this, "Label");
            ItemOperatorHelper.viewItem(PreviewBaseActivity.this, item);
            return;
        }
        if (getString(R.string.cancel_offline).equals(menuName)) {
            showCancelOfflineTips(item);
            return;
        }
        if (getString(R.string.property).equals(menuName)) {
            MobclickAgent.a(this, "Property");
            ItemOperatorHelper.showProperties(this, item);
            return;
        }
        // Both the mark and the unmark label go to toggleFavorite, which picks the direction from
        // item.isFavorite() rather than from the label.
        if (getString(R.string.marked_folder).equals(menuName)
                || (getString(R.string.cancel_marked).equals(menuName))) {
            toggleFavorite(item);
            return;
        }
        if (getString(R.string.originversion).equals(menuName)) {
            MobclickAgent.a(this, "OriginVersion");
            CybezoRedirector.startFileOriginVersion(this, item);
            return;
        }
        if (getString(R.string.comment).equals(menuName)) {
            if (item != null && PermissionsManager.hasCreateCommentPermission(item.parsePermissions())) {
                ItemOperatorHelper.openFileInFolder(this, item, null);
                MobclickAgent.a(PreviewBaseActivity.this, "FileCommentList");
            }
            return;
        }
        // Personal users get an explanatory toast. Other users without download permission get no
        // feedback.
        if (getString(R.string.view).equals(menuName)) {
            if (item != null && PermissionsManager.canDownload(item.parsePermissions())
                    && !SettingProvider.getContact(this).isPersonal_user()) {
                ItemOperatorHelper.reviewFiles(this, item);
                MobclickAgent.a(PreviewBaseActivity.this, "SendReview");
            } else if (SettingProvider.getContact(this).isPersonal_user()) {
                MessageBoxFactory.showInfoToast(this, getString(R.string.personal_user_cant_use_feature));
            }
            return;
        }
        // Sharing needs both the share permission and a share-enabled item; otherwise the tap is
        // ignored silently.
        if (getString(R.string.share).equals(menuName)) {
            if (item != null && PermissionsManager.canShare(item.parsePermissions()) && !item.is_share_disabled()) {
                ItemOperatorHelper.openItemPreview(this, item);
                MobclickAgent.a(PreviewBaseActivity.this, "Share");
            }
            return;
        }

        if (getString(R.string.downloaded_origin_file).equals(menuName)) {
            ItemOperatorHelper.openDownloadPage(this, item);
            return;
        }
        if (getString(R.string.check_my_share).equals(menuName)) {
            ItemOperatorHelper.openItemMenu(this, item);
            return;
        }

    }

    /**
     * Records the item as updated and rebinds the bottom buttons so their offline icon matches.
     * showTips controls only the toast.
     */
    public void onOfflineFinished(FileItem item, boolean showTips) {
        recordUpdatedItem(item);
        if (showTips) {
            MessageBoxFactory.showInfoToast(this, getString(R.string.offline_success));
        }
        if (buttonHolder != null) {
            buttonHolder.setItem(item);
        }
    }

    public abstract void reloadItem(final FileItem item, boolean recycleViews,
                                    final boolean realOverride);

    /**
     * Maps dialog tags to the same listeners their buttons use; the tags match those passed to
     * show(). For "rename_tips", obj has to be a FileItem, and its name is applied to currentItem.
     */
    @Override
    public void onTipsConfirmed(String tag, Object obj, boolean isConfirmed) {
        if ("delete-tips".equals(tag)) {
            deleteClickListener.onClick(null);
        } else if ("rename_tips".equals(tag)) {
            renameListener.onRenamed(((FileItem) obj).getName());
        } else if ("offline_wifi-tips".equals(tag)) {
            offlineClickListener.onClick(null);
        } else if ("canceloffline-tips".equals(tag)) {
            cancelOfflineClickListener.onClick(null);
        }
    }

    /**
     * The copy runs as a background task. The base name and extension come from name, and
     * SystemHelper builds a unique path in the photo album folder. Any copy exception yields
     * false, and the result arrives as a Boolean.
     */
    public void saveImageToAlbum(final String name, final String path) {
        // The loading dialog appears before the background task starts, so it stays up during the
        // copy.
        MessageBoxFactory.showLoading(this, getString(R.string.image_saving_to_photo_album));
        TaskBuilder.getInstance().startTask(new BaseProcessable() {
            @Override
            protected Object process(Bundle extras) {
                String imageName = SystemHelper.getBaseName(name);
                String newPicPath = SystemHelper.createSavePath(imageName, SystemHelper.getExtension(name), 0);
                try {
                    SystemHelper.copyFile(path, newPicPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void deliverResult(final Object result) {
                // The result is dropped if the activity is finishing, so no message is posted to a
                // closing screen.
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ((boolean) result) {
                                MessageBoxFactory.showSuccessMessage(getString(R.string.image_save_to_photo_album_success));// 保存到相册成功
                            } else {
                                MessageBoxFactory.showFaultMessage(getString(R.string.image_save_to_photo_album_fail));// 保存到相册失败
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The flag is stored even when the bar view is not found, so setupBottomBar can apply it
     * later.
     */
    public void setBottomBarVisible(boolean visible) {
        this.bottomBarVisible = visible;
        View bottomBar = findViewById(R.id.linButtons);
        if (bottomBar != null)
            bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the bottom menu bar once. The lookup of the bottom_menubar id stops repeated calls
     * from adding a second separator and menu. With shown false, only the page number is refreshed
     * and the existing buttonHolder is kept. When shown is true, item must be non-null because its
     * permissions are parsed.
     */
    protected void setupBottomBar(boolean shown, BaseItem item, int page, int total) {
        lowerButtons = (LinearLayout) findViewById(R.id.lowerButtons);
        if (shown) {
            View button = lowerButtons.findViewById(R.id.bottom_menubar);
            if (button == null) {
                View splitLine = new View(this, null, R.style.LandLine);
                // A one-pixel-high dark separator above the black menu row.
                splitLine.setBackgroundColor(Color.parseColor("#3A3A3A"));
                lowerButtons.addView(splitLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setBackgroundColor(Color.BLACK);
                linearLayout.setId(R.id.bottom_menubar);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                        , (int) this.getResources().getDimension(R.dimen.preview_bottombar_height));

                button = LayoutInflater.from(this).inflate(
                        R.layout.viewer_menu_bottom, null);
                linearLayout.addView(button);
                lowerButtons.addView(linearLayout, params);
            }
            // Reapplies the stored visibility, for example one restored from saved state, to the
            // freshly found bar.
            setBottomBarVisible(bottomBarVisible);
            // A new holder is created and bound to lowerButtons on every call, then given the item
            // and its permission icons.
            buttonHolder = createButtonHolder();
            buttonHolder.bindViews(lowerButtons);
            buttonHolder.setItem(item);
            buttonHolder.updatePermissionIcons(item.parsePermissions());
        }
        updatePageNumber(page, total);
    }

    public abstract boolean isOfflineDisabled(FileItem item);

    public abstract ViewGroup createPageView(int page);

    /**
     * Updates the visible title, copies the name into currentItem and reloads it with recycleViews
     * false and realOverride true.
     */
    public void onItemRenamed(FileItem item) {
        titleView.setText(item.getName());
        currentItem.setName(item.getName());
        reloadItem(currentItem, false, true);
    }

    public void onFavoriteChanged(FileItem item, boolean isFavorite) {
        // getId() values are compared with equals, so a change for a different item is ignored,
        // including its toast.
        if (currentItem.getId().equals(item.getId())) {
            currentItem.setIs_frequently_used_item(isFavorite);
            if (buttonHolder != null) {
                buttonHolder.setItem(currentItem);
            }
            MessageBoxFactory.showInfoToast(this, isFavorite ? getString(R.string.add_mark_success) : getString(R.string.cancel_mark_success));
        }
    }

    /**
     * Records the deleted item and sets the flag that is returned as "item_deleted".
     */
    protected void onItemDeleted(FileItem item) {
        recordDeletedItem(item);
        itemDeleted = true;
    }

    /**
     * Wires the grid-preview toggle, the title and the back button. If contentGroup is showing,
     * the click opens the preview panel; otherwise it closes the panel and notifies
     * onPreviewClosed. shownPoint controls only whether the grid button is visible.
     */
    protected void initViews(final FileItem item, boolean shownPoint) {
        gridPreviewButton = (ImageView) findViewById(R.id.grid_preview);
        gridPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentGroup.isShown()) {
                    // The page view is built only when the container has no child, so later opens
                    // reuse the first view built.
                    if (contentContainer.getChildCount() == 0) {
                        ViewGroup view = createPageView(getCurrentPageIndex());
                        contentContainer.addView(view);
                    }
                    CybezoAnimationUtils.showPreviewPanel(PreviewBaseActivity.this, contentContainer, contentGroup);
                    // The icon switches to its opened state here and back in showGridPreview.
                    gridPreviewButton.setImageResource(R.drawable.grid_previewed_selector);
                } else {
                    showGridPreview();
                    onPreviewClosed();
                }
            }
        });
        contentContainer = (FrameLayout) findViewById(R.id.preview_content);
        if (shownPoint) {
            gridPreviewButton.setVisibility(View.VISIBLE);
        } else {
            gridPreviewButton.setVisibility(View.GONE);
        }
        topBar = findViewById(R.id.topBar);
        findViewById(R.id.Lin_back).setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(item.getName());

        // A single click does nothing. A double click shows the full name of the item passed to
        // initViews in an info box.
        DoubleClickManager.bind(titleView, new DoubleClickManager.OnDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {

            }

            @Override
            public void onDoubleClick(View v) {
                MessageBoxFactory.createInfoBox(getString(R.string.file_name), getString(R.string.ok), item.getName()).show(getSupportFragmentManager(), "showFileName");
            }
        });
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setItem(FileItem item) {
        this.currentItem = item;
    }

    protected ViewerButtonHolder createButtonHolder() {
        return new ViewerButtonHolder(this);
    }

    /**
     * Uses indexOf, and so equals, to find an existing entry, then replaces it in place. For
     * example, recording b2 equal to b in [a, b] gives [a, b2]. Null is ignored.
     */
    protected void recordUpdatedItem(FileItem item) {
        if (item != null) {
            int pos = updatedItems.indexOf(item);
            if (pos >= 0) {
                updatedItems.set(pos, item);
            } else {
                updatedItems.add(item);
            }
        }
    }

    public abstract void onPreviewClosed();

    /**
     * Null is ignored; repeated calls add repeated entries.
     */
    protected void recordDeletedItem(FileItem item) {
        if (item != null) {
            deletedItems.add(item);
        }
    }

    /**
     * Checks run in order: offline disabled, then no network, then mobile traffic. A large file on
     * mobile data first shows a warning whose confirm goes through offlineClickListener. Otherwise
     * the cache is toggled directly.
     */
    protected void downloadForOffline(FileItem item) {
        if (isOfflineDisabled(item)) {
            MessageBoxFactory.showInfoToast(this, getString(R.string.offline_fail));
            return;
        }
        if (MessageBoxFactory.handleNoNetwork(this)) {
            return;
        }
        if (SystemHelper.isMobileTrafficWarningNeeded(this, item.getSize())) {
            if (offlineWifiTipsBox != null) {
                offlineWifiTipsBox.dismiss();
            }
            offlineWifiTipsBox = MessageBoxFactory.createTipsBoxWithCancel(getString(R.string.tips), getString(R.string.still_continue), getString(R.string.cancel),
                    getString(R.string.tips_network_cost_mobile_traffic), offlineClickListener);
            offlineWifiTipsBox.show(getSupportFragmentManager(), "offline_wifi-tips");
        } else {
            ItemOperatorHelper.toggleOfflineCache(this, item);
            MobclickAgent.a(this, "Offline");
        }
    }

    @Override
    public boolean isCustomToolbar() {
        return false;
    }

    /**
     * The direction is chosen from isFavorite() at the time of the call. The local flag changes
     * only after the server reports success, and then recordUpdatedItem and onFavoriteChanged run
     * on the UI thread.
     */
    public void toggleFavorite(final FileItem item) {
        if (item != null) {
            if (item.isFavorite()) {
                MobclickAgent.a(PreviewBaseActivity.this, "RemoveMarked");
                ItemOperatorHelper.unfavoriteItem(this, item, new SimpleItemOperatorCallback() {
                    @Override
                    public void onError(NetworkException exception) {
                        // The base callback's error handling runs first, then the activity's own
                        // handleException.
                        super.onError(exception);
                        handleException(exception);
                    }

                    @Override
                    public boolean onSuccess(Object result) {
                        if (result != null && (boolean) result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    item.setIs_frequently_used_item(false);
                                    recordUpdatedItem(item);
                                    onFavoriteChanged(item, false);
                                }
                            });
                        }

                        return false;
                    }
                });
            } else {
                MobclickAgent.a(PreviewBaseActivity.this, "Marked");
                ItemOperatorHelper.favoriteItem(PreviewBaseActivity.this, item, new SimpleItemOperatorCallback() {
                    @Override
                    public void onError(NetworkException exception) {
                        super.onError(exception);
                        handleException(exception);
                    }

                    @Override
                    public boolean onSuccess(Object result) {
                        if (result != null && (boolean) result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    item.setIs_frequently_used_item(true);
                                    recordUpdatedItem(item);
                                    onFavoriteChanged(item, true);
                                }
                            });
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * The prompt's confirm goes to cancelOfflineClickListener, which clears the cache for
     * getItem().
     */
    protected void showCancelOfflineTips(FileItem item) {
        if (cancelOfflineBox != null)
            cancelOfflineBox.dismiss();
        cancelOfflineBox = MessageBoxFactory
                .createTipsBoxWithCancel(getString(R.string.tips), getString(R.string.ok), getString(R.string.cancel),
                        getString(R.string.confirm_cancel_offline_file_or_not), cancelOfflineClickListener);
        cancelOfflineBox.show(getSupportFragmentManager(), "canceloffline-tips");
    }

    public abstract int getCurrentPageIndex();

    /**
     * The message is formatted with the lock user's name and login, so getLock_user() has to be
     * non-null. A new box is created only if none is visible.
     */
    protected void showFileLocked(FileItem item) {
        if (fileLockedBox == null || !fileLockedBox.isVisible()) {
            fileLockedBox = MessageBoxFactory.createInfoBox(getString(R.string.tips), getString(R.string.ok),
                    getString(R.string.exception_file_locked_with_locker, item.getLock_user().getName(), item.getLock_user().getLogin()));
            fileLockedBox.show(getSupportFragmentManager(), "filelocked");
        }
    }

    public FileItem getItem() {
        return currentItem;
    }

    /**
     * An item locked by another user shows the lock box instead. Otherwise the dialog gets the
     * item under "ItemInfo", and its tag "rename_tips" matches onTipsConfirmed.
     */
    public void renameItem(final FileItem item) {
        if (PermissionsManager.isLockedByOther(this, item)) {
            showFileLocked(item);
            return;
        }
        RenameDialog renameDialog = new RenameDialog();
        Bundle b = new Bundle();
        b.putString("Title_Name", getString(R.string.rename));
        b.putSerializable("ItemInfo", item);
        renameDialog.setArguments(b);
        renameDialog.setOnRenameClicked(renameListener);
        renameDialog.show(getSupportFragmentManager(), "rename_tips");
    }

    /**
     * Shows both bars and then schedules the user guide. Unlike hideToolbar, it does not check
     * lowerButtons for null.
     */
    protected void showToolbar() {
        toolbarShowing = true;
        if (topBar != null) {
            CybezoAnimationUtils.showTopView(topBar);
        }
        CybezoAnimationUtils.showBottomView(lowerButtons);
        scheduleUserGuide();
    }

    /**
     * Same lock check as renameItem. The confirm text comes from buildDeleteMessage and the
     * confirm goes to deleteClickListener.
     */
    public void deleteItem(FileItem item) {
        if (PermissionsManager.isLockedByOther(this, item)) {
            showFileLocked(item);
            return;
        }
        if (deleteTipsBox != null) {
            deleteTipsBox.dismiss();
        }
        deleteTipsBox = MessageBoxFactory.createTipsBoxWithCancel(getString(R.string.tips), getString(R.string.ok),
                getString(R.string.cancel), buildDeleteMessage(item), deleteClickListener);
        deleteTipsBox.show(getSupportFragmentManager(), "delete-tips");
    }

    /**
     * Posts the guide 300 ms later, and only when the toolbar is showing at scheduling time. When
     * the task runs it checks bottomBarVisible, not toolbarShowing.
     */
    protected void scheduleUserGuide() {
        if (lowerButtons != null) {
            if (toolbarShowing) {
                lowerButtons.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (bottomBarVisible)
                            showUserGuide();
                    }
                }, 300L);
            }
        }
    }

    /**
     * Fetches current server info for the item. An equal file_version_key means it is already
     * current. Otherwise the new version is downloaded through the transport manager, and a
     * one-time listener finishes the update: it merges into item, saves it, records it and reloads
     * it.
     */
    public void updateFile(final FileItem item) {
        MessageBoxFactory.showLoading(this, getString(R.string.updating_file));
        ItemOperatorHelper.fetchItemInfo(this, item.getId(), new ItemOperatorCallback() {
            @Override
            public void onError(NetworkException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageBoxFactory.showFaultMessage(getString(R.string.update_fail));
                    }
                });

            }

            @Override
            public boolean isAllowed() {
                return true;
            }

            @Override
            public boolean onSuccess(Object result) {
                if (result != null && result instanceof ItemInfo) {
                    final ItemInfo itemInfo = (ItemInfo) result;
                    if (itemInfo.file_version_key.equals(item.getFile_version_key())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageBoxFactory.showSuccessMessage(getString(R.string.has_been_latest_version));
                            }
                        });
                    } else {
                        // Computed before the download so that reloadItem later knows whether the
                        // preview category stayed the same; this value is passed as realOverride.
                        final boolean isSameCategory = item != null && item.getPreview_category().equals(itemInfo.preview_category);

                        try {
                            final FileItem newItem = itemInfo.convertToFile();
                            TransportManagerNew.getInstance(PreviewBaseActivity.this).addDownloadTask(newItem);
                            // Each terminal branch removes this listener itself, so it handles at
                            // most one outcome per update.
                            DownloadProgressListener.addListener(new SimpleOnDownloadStateChangedListener() {
                                @Override
                                public void onGenerateFault(DataTypes.Representation rep, long file_id, long uniqueKey) {
                                    DownloadProgressListener.removeListener(this);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageBoxFactory.showFaultMessage(getString(R.string.update_fail));
                                        }
                                    });
                                }

                                @Override
                                public void onUpdateSuccess(LocalItem localItem) {
                                    // Only the update whose file id matches this item completes
                                    // it; other updates are ignored and the listener stays
                                    // registered.
                                    if (localItem != null && localItem.getFile_id().equals(item.getId())) {
                                        item.update(newItem);
                                        LibraryService.getInstance(PreviewBaseActivity.this).saveItem(item);
                                        recordUpdatedItem(item);
                                        // Reloads with recycleViews true. Whether the view is
                                        // overridden depends on whether the category stayed the
                                        // same.
                                        reloadItem(item, true, isSameCategory);
                                        DownloadProgressListener.removeListener(this);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MessageBoxFactory.dismissProgressDialog();
                                            }
                                        });
                                    }

                                }

                                @Override
                                public void onFault(long file_id, long uniqueKey) {
                                    DownloadProgressListener.removeListener(this);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageBoxFactory.showFaultMessage(getString(R.string.update_fail));
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Picks the folder or file confirmation text, then appends a trash notice when the contact has
     * a positive trash period; for example, a period of 30 inserts 30 into that sentence. A null
     * contact or a period of 0 adds nothing.
     */
    protected String buildDeleteMessage(FileItem item) {
        Contact contact = SettingProvider.getContact(this);
        StringBuilder value = new StringBuilder(item.isFolder() ?
                getString(R.string.confirm_delete_folder_or_not) : getString(R.string.confirm_delete_file_or_not));
        if (contact != null && contact.getTrash_period() > 0) {
            value.append(getString(R.string.file_move_trash_save_days, contact.getTrash_period()));
        }
        return value.toString();
    }

    /**
     * Hides both bars and closes any open button menu through pauseButtons.
     */
    protected void hideToolbar() {
        toolbarShowing = false;
        if (topBar != null) {
            CybezoAnimationUtils.hideTopView(topBar);
        }
        if (lowerButtons != null) {
            CybezoAnimationUtils.hideBottomView(lowerButtons);
        }
        pauseButtons();
    }

    protected boolean isToolbarShowing() {
        return toolbarShowing;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 10 and 11 are handled the same way: the returned item is recorded and
        // shown, with item.getShared() passed as the position.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            FileItem item = (FileItem) data.getExtras().getSerializable(
                    "ItemInfo");
            if (item != null) {
                recordUpdatedItem(item);
                showItemPage(item, item.getShared());
            }
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            FileItem item = (FileItem) data.getExtras().getSerializable(
                    "ItemInfo");
            if (item != null) {
                recordUpdatedItem(item);
                showItemPage(item, item.getShared());
            }
        } else if (requestCode == 32 && resultCode == RESULT_OK) {
            Serializable value = data.getExtras().getSerializable("updated_items");
            if (value != null) {
                // The list is cast unchecked. Entries that are not FileItems are skipped, and each
                // FileItem is reloaded without recycling views and then recorded.
                for (BaseItem updatedItem : (ArrayList<BaseItem>) value) {
                    if (updatedItem instanceof FileItem) {
                        reloadItem((FileItem) updatedItem, false, true);
                        recordUpdatedItem((FileItem) updatedItem);
                    }
                }
            }
        }
    }

    /**
     * Back is handled in order. It first closes the preview panel if it is showing. It then lets
     * the button holder close an open menu. Only when neither happens does it build the result and
     * finish.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.preview_content).isShown()) {
            onPreviewClosed();
            showGridPreview();
        } else if (!(buttonHolder != null && buttonHolder.dismissMenu())) {
            if (buttonHolder != null) {
                Intent intent = new Intent();
                Bundle bundle = buildResultBundle();
                // The returned item is the holder's copy, added next to the deleted and updated
                // lists from buildResultBundle.
                bundle.putSerializable("ItemInfo", buttonHolder.getItem());
                bundle.putBoolean("item_deleted", itemDeleted);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * Saved state takes priority over the intent. Missing boolean keys read as false. On a fresh
     * start, the intent extras are expected to hold "ItemInfo".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ItemInfo")) {
                currentItem = (FileItem) savedInstanceState.getSerializable("ItemInfo");
            }
            bottomBarVisible = savedInstanceState.getBoolean("hasBottomBarVisable");
            toolbarShowing = savedInstanceState.getBoolean("isToolbarShowing");
        } else {
            currentItem = (FileItem) getIntent().getExtras().getSerializable("ItemInfo");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks for a garbage collection and finalization after teardown; the runtime treats both
        // as hints.
        System.gc();
        System.runFinalization();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any open button menu when the screen leaves the foreground.
        pauseButtons();
    }

    /**
     * Each list is replaced only when it was saved, and currentItem is taken from the bundle
     * again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            currentItem = (FileItem) savedInstanceState.getSerializable("ItemInfo");
            Serializable s = savedInstanceState.getSerializable("deleted_items");
            if (s != null) {
                deletedItems.clear();
                deletedItems.addAll((ArrayList<FileItem>) s);
            }
            s = savedInstanceState.getSerializable("updated_items");
            if (s != null) {
                updatedItems.clear();
                updatedItems.addAll((ArrayList<FileItem>) s);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves both change lists so the result bundle still holds them after the activity is
        // recreated.
        outState.putSerializable("deleted_items", deletedItems);
        outState.putSerializable("updated_items", updatedItems);
        outState.putSerializable("ItemInfo", currentItem);
        outState.putBoolean("hasBottomBarVisable", bottomBarVisible);
        outState.putBoolean("isToolbarShowing", toolbarShowing);
        // FolderID is written only when the parent folder id is non-null. currentItem itself has
        // to be non-null here.
        if (currentItem.getParent_folder_id() != null) {
            outState.putLong("FolderID", currentItem.getParent_folder_id());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with onStop, so the download listener is active only while the screen is started.
        DownloadProgressListener.addListener(downloadStateListener);

    }

    @Override
    protected void onStop() {
        super.onStop();
        DownloadProgressListener.removeListener(downloadStateListener);
    }

    /**
     * Tells the holder to handle back, which closes its open menu. It does nothing when the bottom
     * bar was never set up.
     */
    protected void pauseButtons() {
        if (buttonHolder != null) {
            buttonHolder.handleBack();
        }
    }

    /**
     * The reverse of the open branch in initViews: it hides the panel and restores the
     * closed-state grid icon.
     */
    protected void showGridPreview() {
        CybezoAnimationUtils.hidePreviewPanel(PreviewBaseActivity.this, contentGroup,
                findViewById(R.id.preview_content));
        gridPreviewButton
                .setImageResource(R.drawable.grid_preview_selector);
    }

    /**
     * Needs buttonHolder, which exists only after setupBottomBar; the title view is also passed to
     * the guide.
     */
    protected void showUserGuide() {
        if (buttonHolder != null) {
            UserGuide.showViewerTips(this, buttonHolder, titleView);
        }
    }

    /**
     * Returns the class's toString, for example "class com.cybezo.preview.PreviewBaseActivity", and
     * subclasses get the same value.
     */
    public String getActivityName() {
        return PreviewBaseActivity.class.toString();
    }

    /**
     * Empty lists are left out, so the caller sees the keys only when something changed.
     */
    protected Bundle buildResultBundle() {
        Bundle bundle = new Bundle();
        if (deletedItems.size() > 0) {
            bundle.putSerializable("deleted_items", deletedItems);
        }
        if (updatedItems.size() > 0) {
            bundle.putSerializable("updated_items", updatedItems);
        }
        return bundle;
    }
}

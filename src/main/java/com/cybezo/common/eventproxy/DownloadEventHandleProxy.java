/*
 * Handles menu actions on offline copies of files for one activity: checking for a newer version,
 * cancelling the offline copy and starting a download, while subclasses decide how to react to
 * failures and cancellations. handleMenuAction picks the operation by comparing the action text
 * with localized strings. The update check fetches remote item info and compares its version key
 * with the stored offline record; when they differ it goes through downloadWithNetworkCheck, which
 * may first ask the user about mobile data use. registerProgressListener and
 * unregisterProgressListener add and remove the same state listener in a static registry, so they
 * should be called in pairs.
 */
package com.cybezo.common.eventproxy;

import android.view.View;

import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.folderlist.filemenuibar.business.ItemOperatorCallback;
import com.cybezo.folderlist.filemenuibar.business.ItemOperatorHelper;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;
import com.cybezo.model.ItemInfo;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.LocalItem;
import com.cybezo.network.NetworkException;
import com.cybezo.orm.LibraryService;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;
import com.renvanix.download.DownloadProgressListener;
import com.renvanix.download.OnDownloadStateChangedListener;

public abstract class DownloadEventHandleProxy {
    protected BaseActivity activity;
    protected OnDownloadStateChangedListener stateListener;

    public DownloadEventHandleProxy(BaseActivity activity, OnDownloadStateChangedListener stateListener) {
        this.activity = activity;
        this.stateListener = stateListener;
    }

    public void registerProgressListener() {
        DownloadProgressListener.addListener(stateListener);
    }

    public void checkForUpdate(final BaseItem fileItem) {
        // The offline record is read before the network request starts; null means the file has no
        // offline copy, which later shows the update-failed toast.
        final LocalItem localItem = LibraryService.getInstance(activity).getOfflineItem(fileItem.getId());
        ItemOperatorHelper.fetchItemInfo(activity, fileItem.getId(), new ItemOperatorCallback() {

            @Override
            public void onError(NetworkException e) {

                onUpdateFailed(e);
            }

            @Override
            public boolean isAllowed() {
                return true;
            }

            @Override
            public boolean onSuccess(Object object) {
                // Any object that is not an ItemInfo is ignored. Toasts are posted through
                // runOnUiThread so they reach the main thread whatever thread delivers this
                // callback.
                if (object != null && object instanceof ItemInfo) {
                    ItemInfo info = (ItemInfo) object;
                    // Once the activity is finishing, no toast is shown and no download starts.
                    if (activity == null || activity.isFinishing()) return false;

                    if (localItem != null) {
                        // Matching version keys mean the offline copy is current; a different key
                        // turns the remote info into a FileItem and downloads it through the usual
                        // network check.
                        if (info.file_version_key.equals(localItem.getFile_version_key())) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageBoxFactory.showInfoToast(activity, activity.getString(R.string.has_been_latest_version));
                                }
                            });
                        } else {
                            FileItem tmpFile = info.convertToFile();
                            downloadWithNetworkCheck(tmpFile);
                        }
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageBoxFactory.showInfoToast(activity, activity.getString(R.string.update_fail));
                            }
                        });
                    }

                }
                // Returns false on every path.
                return false;
            }
        });
    }

    /**
     * Receives the NetworkException from either the update check or the offline-cache clear,
     * called directly from those callbacks without switching threads.
     */
    protected abstract void onUpdateFailed(Exception e);

    public void unregisterProgressListener() {
        DownloadProgressListener.removeListener(stateListener);
    }

    public void confirmCancelOffline(final BaseItem fileItem) {
        // onResult ignores position and value, so any result from the dialog starts the clear;
        // onCancel does nothing.
        activity.showPopDialog(activity.getString(R.string.confirm_cancel_offline_file_or_not), activity.getString(R.string.ok), activity.getString(R.string.cancel), new PopDialogCallBack() {
            @Override
            public void onResult(int position, String value) {
                // The item is cast to FileItem, so callers must pass a FileItem here.
                ItemOperatorHelper.clearOfflineCache(activity, (FileItem) fileItem, new ItemOperatorCallback() {
                    @Override
                    public void onError(NetworkException e) {

                        onUpdateFailed(e);
                    }

                    @Override
                    public boolean isAllowed() {
                        return true;
                    }

                    @Override
                    public boolean onSuccess(Object object) {
                        // Only a Boolean true result, with the activity still alive, reaches
                        // onOfflineCancelled, which then runs on the UI thread.
                        if (object != null && (Boolean) object && activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onOfflineCancelled(fileItem);
                                }
                            });
                        }
                        return false;
                    }
                });

            }

            @Override
            public void onCancel() {
            }
        });
    }

    public abstract void onOfflineCancelled(BaseItem fileItem);

    /**
     * Holds the most recent mobile-data warning so a new request dismisses the previous dialog
     * instead of stacking them; the click handler also dismisses through this field.
     */
    BaseMessageBox tipsDialog;
    public void downloadWithNetworkCheck(final FileItem fileItem) {
        // When the activity is in the ignored set, neither a warning nor a download happens.
        if (!MessageBoxFactory.isInIgnoredActivity(activity)) {
            // The warning appears only when SystemHelper says the file size calls for one;
            // otherwise the offline cache is toggled at once.
            if (SystemHelper.isMobileTrafficWarningNeeded(activity, fileItem.getSize())) {
                if (tipsDialog != null)
                    tipsDialog.dismiss();
                tipsDialog = MessageBoxFactory.createTipsBoxWithCancel(activity.getString(R.string.tips), activity.getString(R.string.still_continue), activity.getString(R.string.cancel), activity.getString(R.string.tips_network_cost_mobile_traffic), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipsDialog.dismiss();
                        if (activity == null || activity.isFinishing()) return;
                        ItemOperatorHelper.toggleOfflineCache(activity, fileItem);
                    }
                });
                // The dialog is shown through the activity's support fragment manager under the
                // tag "wifi-tips".
                tipsDialog.show(activity.getSupportFragmentManager(), "wifi-tips");
            } else {
                ItemOperatorHelper.toggleOfflineCache(activity, fileItem);
            }
        }
    }

    /**
     * Actions are matched against localized strings, so action must be the menu text from this
     * app's resources; for example, text equal to getString(R.string.update) runs checkForUpdate
     * and returns true. Any other text returns false so the caller can handle it. The download
     * branch casts to FileItem.
     */
    public boolean handleMenuAction(BaseItem fileItem, String action) {
        boolean handled = true;
        if (activity.getString(R.string.update).equals(action)) {
            checkForUpdate(fileItem);
        } else if (activity.getString(R.string.cancel_offline).equals(action)) {
            confirmCancelOffline(fileItem);
        } else if (activity.getString(R.string.downloaded_files_tolocal).equals(action)) {
            downloadWithNetworkCheck((FileItem) fileItem);
        } else {
            handled = false;
        }
        return handled;
    }
}

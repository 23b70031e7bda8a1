/*
 * Lets the user pick a folder and saves the chosen items into it as a copy, never a move. Pressing
 * select shows a loading dialog and packs the item IDs and target folder ID into a Bundle.
 * TaskBuilder then runs SaveToFolderListTask: process calls copyItems, and deliverResult stores
 * the returned files locally, shows a success state and finishes the activity. Copy errors are
 * remapped to save-specific messages. While the screen is alive, four request paths are registered
 * in CybezoOkHttpClient's static ignored-path list, and they are cleared again on destroy.
 */
package com.cybezo.folderlist.dirselector;

import android.os.Bundle;

import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.folderlist.common.PageSwitcher;
import com.cybezo.model.DataTypes.ItemMoveResponse;
import com.cybezo.network.CybezoOkHttpClient;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.zsyp.R;

public class MessageSaveItemSelectActivity extends CopyMoveSelectActivity {

    @Override
    protected void handleCopyMoveError(NetworkException e) {
        // Three copy error types get save wording so the user reads "save" rather than "copy";
        // every other type falls through to the parent's handling.
        NetExcep excep = e.getExceptionType();
        if (excep == NetExcep.copy_to_itself) {
            showErrorDialog(getString(R.string.exception_save_to_itself));
        } else if (excep == NetExcep.copy_to_subfolders) {
            showErrorDialog(getString(R.string.exception_save_to_subfolders));
        } else if (excep == NetExcep.copy_many_items_in_diff_enterprises) {
            showErrorDialog(getString(R.string.exception_save_many_items_in_diff_enterprises));
        } else {
            super.handleCopyMoveError(e);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Runs after the parent's initData, so the save label replaces whatever label the parent
        // gave copyButton.
        copyButton.setText(getString(R.string.save));
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.selecte_savein_folder);
    }

    @Override
    protected void callSuperOnBackPressed() {
        // The loading dialog stays up until the error callback dismisses it or deliverResult
        // dismisses it or turns it into a success state.
        MessageBoxFactory.showLoading(this, getString(R.string.image_saving_to_photo_album));
        Bundle bundle = new Bundle();
        bundle.putStringArray("ItemIDS", getItemIds());
        PageSwitcher switcher = getCurrentSwitcher();
        // With no current switcher, FolderID is never put, and getLong in process then reads the
        // Bundle default of 0.
        if (switcher != null)
            bundle.putLong("FolderID", switcher.getCurrentItem().getId());
        TaskBuilder.getInstance().startTask(new SaveToFolderListTask(this), bundle);
    }

    @Override
    protected boolean canMove() {
        // Returning false limits this selector to copying, so items are saved and never moved.
        return false;
    }


    static class SaveToFolderListTask extends BaseProcessable {
        /**
         * The task holds the activity so its callbacks can show dialogs and finish it; the UI
         * steps check isFinishing before touching it.
         */
        final MessageSaveItemSelectActivity activity;

        SaveToFolderListTask(MessageSaveItemSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Object process(Bundle bundle) {
            String[] sourceIDS = bundle.getStringArray("ItemIDS");
            long toFolderID = bundle.getLong("FolderID");
            // The callback returns false after posting its own dialog. The copy result may then be
            // null, and deliverResult ignores a null result.
            return NetworkManager.initInstance(activity).copyItems(sourceIDS, toFolderID, new ExceptionHandleCallBack() {
                @Override
                public boolean handleException(final NetworkException e) {
                    if (!activity.isFinishing()) {
                        // Posted through runOnUiThread so the dialog calls run on the main thread,
                        // whatever thread invokes the callback.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Permission denial gets a save-specific message here rather than
                                // in handleCopyMoveError, so it only applies to failures of this
                                // task.
                                if (e.getExceptionType() == NetExcep.action_permission_denied) {
                                    activity.showErrorDialog(activity.getString(R.string.exception_cannot_save_permission_denied));
                                } else
                                    activity.handleCopyMoveError(e);
                                // Closes the loading dialog opened in callSuperOnBackPressed once
                                // the error dialog is up.
                                MessageBoxFactory.dismissProgressDialog();
                            }
                        });
                    }
                    return false;
                }
            });
        }

        @Override
        protected void deliverResult(Object result) {
            ItemMoveResponse response = (ItemMoveResponse) result;
            if (response != null && response.success) {
                // The returned files and folders are stored locally before any UI step, even when
                // the activity is already finishing.
                LibraryService.getInstance(activity).saveItemsByKind(response.files_and_folders);
                if (!activity.isFinishing())
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity finishes only from the success state's dismiss
                            // listener, after that state is dismissed.
                            MessageBoxFactory.showSuccessState(activity.getString(R.string.save_success), new MessageBoxFactory.OnLoadingDialogDismissedListener() {
                                @Override
                                public void onDismissed() {
                                    activity.finishWithResult(0, null);
                                }
                            });
                        }
                    });
            } else if (response != null && !activity.isFinishing()) {
                // A non-null response with success false closes the loading dialog and shows a
                // generic save failure.
                MessageBoxFactory.dismissProgressDialog();
                activity.showErrorDialog(activity.getString(R.string.save_failed));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing first stops paths left by another screen from carrying over, because the list
        // is static state on CybezoOkHttpClient.
        CybezoOkHttpClient.clearIgnoredPaths();
        CybezoOkHttpClient.addIgnoredPath("/enterprise/get_external_enterprises");
        CybezoOkHttpClient.addIgnoredPath("/folder/file_list_for_external_enterprise");
        CybezoOkHttpClient.addIgnoredPath("/folder/file_list");
        CybezoOkHttpClient.addIgnoredPath("/folder/create");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the paths so they stop applying once this screen is gone.
        CybezoOkHttpClient.clearIgnoredPaths();
    }
}

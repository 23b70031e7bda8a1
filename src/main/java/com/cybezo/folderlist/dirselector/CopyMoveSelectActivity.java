/*
 * A folder browser built on DirectorSelectBaseActivity. It sends the chosen items' ids and the
 * shown folder's id to the server, as a copy or a move, in a background task. Both buttons are
 * enabled only where the shown folder grants permission, and the move button is hidden unless
 * canMove allows it. On success the returned items are saved to the local library and the activity
 * finishes with RESULT_OK. A network error goes to handleCopyMoveError, and a failed response
 * shows an error dialog.
 */
package com.cybezo.folderlist.dirselector;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.common.PageSwitcher;
import com.cybezo.model.DataTypes.ItemMoveResponse;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

/**
 * Picks the folder that the items in "ItemLists" are copied or moved into. Moved items come back
 * as "deleted_items", so the list they left can drop them.
 */
public class CopyMoveSelectActivity extends DirectorSelectBaseActivity {
    /**
     * Set from "ItemLists" in initViews. After a move it is returned unchanged as "deleted_items".
     */
    protected ArrayList<BaseItem> items;
    protected Button copyButton;
    protected Button moveButton;

    @Override
    protected PageSwitcher createSwitcher(String directorType, Object extra) {
        return new DirectorSelectBaseSwitcher();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.copy_move_select;
    }

    @Override
    protected int getContainerId() {
        return R.id.pageContent;
    }

    @Override
    protected void initViews() {
        items = (ArrayList<BaseItem>) getIntent().getSerializableExtra("ItemLists");
    }

    @Override
    protected void initData() {
        copyButton = (Button) findViewById(R.id.copy_button);
        moveButton = (Button) findViewById(R.id.move_button);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons end in copyOrMove; the copy button gets there through
                // callSuperOnBackPressed.
                callSuperOnBackPressed();
            }
        });
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyOrMove(false);
            }
        });
        // Decided once, when the buttons are set up. A hidden move button leaves copy as the only
        // choice.
        moveButton.setVisibility(canMove() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.copyormove);
    }

    /**
     * The items can go into the shown folder only where the user may upload.
     */
    @Override
    protected void onFolderItemSelected(FolderItem item) {
        PageSwitcher switcher = getCurrentSwitcher();
        // A switcher of another type, or one without permission, disables both buttons.
        boolean enabled = switcher instanceof DirectorSelectBaseSwitcher && ((DirectorSelectBaseSwitcher) switcher).hasPermission();
        copyButton.setEnabled(enabled);
        moveButton.setEnabled(enabled);
    }

    /**
     * Moving takes the items out of their folder.
     */
    protected boolean canMove() {
        return PermissionsManager.canDownloadAndDeleteAll(items);
    }

    /**
     * The copy button: copies the items into the shown folder.
     */
    protected void callSuperOnBackPressed() {
        copyOrMove(true);
    }

    protected String[] getItemIds() {
        String[] ids = new String[items.size()];
        for (int i = 0; i < ids.length; i++) {
            // The ids carry a type prefix: a folder with id 12 gives "folder_12" and a file with
            // id 7 gives "file_7".
            ids[i] = (items.get(i).isFolder() ? "folder_" : "file_") + items.get(i).getId();
        }
        return ids;
    }

    private void copyOrMove(final boolean copy) {
        PageSwitcher switcher = getCurrentSwitcher();
        // Nothing happens until a folder is shown, because the shown folder is the destination.
        if (switcher == null || switcher.getCurrentItem() == null)
            return;
        final long folderId = switcher.getCurrentItem().getId();
        final String[] ids = getItemIds();
        // The loading box is dismissed on success, on a failed response and in the error callback.
        MessageBoxFactory.showLoading(this, getString(R.string.copyormove));
        TaskBuilder.getInstance().startTask(new BaseProcessable() {
            @Override
            protected Object process(Bundle bundle) {
                ExceptionHandleCallBack callBack = new ExceptionHandleCallBack() {
                    @Override
                    public boolean handleException(final NetworkException e) {
                        // Posted to the UI thread because it dismisses the progress dialog and
                        // shows error handling there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageBoxFactory.dismissProgressDialog();
                                handleCopyMoveError(e);
                            }
                        });
                        return false;
                    }
                };
                NetworkManager manager = NetworkManager.initInstance(CopyMoveSelectActivity.this);
                return copy ? manager.copyItems(ids, folderId, callBack) : manager.moveItems(ids, folderId, callBack);
            }

            @Override
            protected void deliverResult(Object result) {
                ItemMoveResponse response = (ItemMoveResponse) result;
                if (response != null && response.success) {
                    LibraryService.getInstance(CopyMoveSelectActivity.this).saveItemsByKind(response.files_and_folders);
                    MessageBoxFactory.dismissProgressDialog();
                    Intent data = new Intent();
                    // Only a move returns the items as "deleted_items", which MainActivity removes
                    // from the files tab. A copy returns an intent with no extras.
                    if (!copy)
                        data.putExtra("deleted_items", items);
                    finishWithResult(RESULT_OK, data);
                } else if (response != null) {
                    MessageBoxFactory.dismissProgressDialog();
                    showErrorDialog(getString(R.string.exception_failed_to_process_request));
                }
            }
        });
    }

    /**
     * By default the error goes to the inherited handleException. Subclasses can override this
     * method to handle it differently.
     */
    protected void handleCopyMoveError(NetworkException e) {
        handleException(e);
    }

    protected void showErrorDialog(String message) {
        MessageBoxFactory.createAlertBox(getString(R.string.tips), message, MessageBoxFactory.ALERT_TYPE.ERROR,
                getString(R.string.ok)).show(getSupportFragmentManager(), "copy_move_error");
    }

    protected void finishWithResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}

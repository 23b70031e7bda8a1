/*
 * Folder picker for choosing an upload destination. It reads a folder list from the launching
 * intent and hands it to a DirectorSelectBaseSwitcher, with the first entry as root. The
 * create-folder and select buttons start disabled, and they are enabled when a selected folder
 * allows upload and the switcher reports permission. Both buttons check upload permission again on
 * click. Select returns the chosen folder and the switcher's current list to the caller with
 * RESULT_OK.
 */
package com.cybezo.folderlist.dirselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.ToastType;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.common.PageSwitcher;
import com.cybezo.model.item.FolderItem;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

public class UploadDirectorSelectorActivity extends DirectorSelectBaseActivity {

    /**
     * Folder list passed in under ItemLists; it is null until initViews reads it.
     */
    private ArrayList<FolderItem> items;
    private Button createFolderButton;
    private Button selectFolderButton;

    @Override
    protected PageSwitcher createSwitcher(String tag, Object params) {
        Bundle bundle = new Bundle();
        // When there are no items, the switcher gets an empty bundle with no list and no root
        // item.
        if (items != null && items.size() > 0) {
            bundle.putSerializable("ItemLists", items);
            // The first entry becomes the root; for the list [A, B, C] the root is A.
            bundle.putSerializable("root_item", items.get(0));
        }
        DirectorSelectBaseSwitcher switcher = new DirectorSelectBaseSwitcher();
        switcher.setArguments(bundle);
        return switcher;
    }

    @Override
    protected void onFolderItemSelected(FolderItem item) {
        PageSwitcher switcher = getCurrentSwitcher();
        if (switcher != null && switcher instanceof DirectorSelectBaseSwitcher) {
            // Both checks must pass: the item's own permissions must allow upload and the switcher
            // must report permission. An uploadable item with hasPermission false still disables
            // both buttons.
            boolean hasPermission = ((DirectorSelectBaseSwitcher) switcher).hasPermission();
            if (PermissionsManager.canUpload(item.parsePermissions())) {
                if (createFolderButton != null)
                    createFolderButton.setEnabled(hasPermission);
                if (selectFolderButton != null)
                    selectFolderButton.setEnabled(hasPermission);
            } else {
                if (createFolderButton != null)
                    createFolderButton.setEnabled(false);
                if (selectFolderButton != null)
                    selectFolderButton.setEnabled(false);
            }

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_file_select_page;
    }

    @Override
    protected int getContainerId() {
        return R.id.pageContent;
    }


    @Override
    protected void initViews() {
        Intent intent = getIntent();
        items = (ArrayList<FolderItem>) intent.getSerializableExtra("ItemLists");
    }

    @Override
    protected void initData() {
        createFolderButton = (Button) findViewById(R.id.createNewFolder);
        selectFolderButton = (Button) findViewById(R.id.selectFolder);

        if (createFolderButton != null) {
            createFolderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageSwitcher switcher = getCurrentSwitcher();
                    // This also checks isAdded(), since showCreateFolderDialog is only called on a
                    // switcher that is attached. The select handler does not check this.
                    if (switcher != null && switcher.isAdded()) {
                        if (PermissionsManager.canUpload(switcher.getCurrentItem().parsePermissions())) {
                            switcher.showCreateFolderDialog();
                        } else {
                            MessageBoxFactory.showToastOfType(UploadDirectorSelectorActivity.this, getString(R.string.exception_access_denied), ToastType.error);
                        }
                    }
                }
            });
            // Starts disabled; only onFolderItemSelected can turn it on.
            createFolderButton.setEnabled(false);
        }
        if (selectFolderButton != null) {
            selectFolderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageSwitcher switcher = getCurrentSwitcher();
                    if (switcher != null) {
                        // Permission is checked again at click time against the switcher's current
                        // folder, and a refusal shows an error toast instead of returning a
                        // result.
                        if (PermissionsManager.canUpload(switcher.getCurrentItem().parsePermissions())) {
                            callSuperOnBackPressed();
                        } else {
                            MessageBoxFactory.showToastOfType(UploadDirectorSelectorActivity.this, getString(R.string.exception_access_denied), ToastType.error);
                        }
                    }
                }
            });
            selectFolderButton.setEnabled(false);
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.externsion_title_by_appname, getString(R.string.app_name));
    }

    /**
     * Returns the current folder as ItemInfo and the switcher's list as ItemLists. With no current
     * item it does nothing and the activity stays open.
     */
    protected void callSuperOnBackPressed() {
        PageSwitcher switcher = getCurrentSwitcher();
        FolderItem item = switcher.getCurrentItem();
        if (item != null) {
            Intent intent = new Intent();
            intent.putExtra("ItemInfo", item);
            intent.putExtra("ItemLists", switcher.getItemList());
            setResult(Activity.RESULT_OK, intent);
            supportFinishAfterTransition();
        }
    }
}

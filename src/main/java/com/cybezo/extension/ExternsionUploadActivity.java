/*
 * Lets the user pick a destination folder for files shared or viewed from other apps, then queues
 * those files for upload. onCreate resolves the incoming URIs into uploadPaths, loads recent
 * folders from ExtersionHostoryProvider and draws both lists. Tapping a folder row sets
 * currentFolderId, and renames are kept in renameMaps keyed by path. The toolbar's upload button
 * runs DoUploadTask on the selected folder, which checks the folder (over the network unless its
 * id is 0). If the name matches and upload is permitted, it hands paths and renames to
 * TransportManagerNew, records history and opens the main screen. Results from the folder picker
 * and the full upload list come back through onActivityResult.
 */
package com.cybezo.extension;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.dialog.ExtersionRenameDialog;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.ToastType;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Folder;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.JSONItem;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;
import com.renvanix.TransportManagerNew;

import java.util.ArrayList;
import java.util.HashMap;

public class ExternsionUploadActivity extends BaseActivity {

    protected LinearLayout selectPathContainer;
    protected LinearLayout uploadListContainer;
    protected TextView fileCountView;

    /**
     * Folder rows shown in the picker; from loadHistory the root sits at index 0, and
     * onActivityResult inserts new picks at index 1. Saved and restored under the "ItemInfo" state
     * key.
     */
    protected ArrayList<FolderItem> pathItems;
    /**
     * Maps an upload path to the name built in the rename dialog; paths without an entry keep
     * their own name. Passed with uploadPaths to the upload queue and to the full list screen.
     */
    HashMap<String, String> renameMaps = new HashMap<>();
    protected View otherFolderView;
    /**
     * Id of the selected folder row; starts at 0, returns to 0 after a removal, and is the only id
     * DoUploadTask handles without a network call.
     */
    protected long currentFolderId = 0l;
    protected ExtersionRenameDialog renameDialog;

    /**
     * Local file paths resolved from the launching intent; replaced wholesale when the full list
     * screen returns as request 24.
     */
    protected ArrayList<String> uploadPaths = new ArrayList<>();

    /**
     * Inflates one folder row into selectPathContainer with its file-type icon and a checkbox set
     * to checked; clicking the row selects that folder and rebuilds every row. A 1px divider
     * indented 64dp follows only unchecked rows.
     */
    private void addPathItemView(final BaseItem item, boolean checked) {
        View pathItem = LayoutInflater.from(this).inflate(R.layout.extersion_select_path_item, null);
        TextView pathName = (TextView) pathItem.findViewById(R.id.selected_folder_name);
        pathName.setTag(item);
        pathName.setText(item.getName());
        ImageView icon = (ImageView) pathItem.findViewById(R.id.selected_album_thumb);
        int iSize = (int) getResources().getDimension(R.dimen.page_item_thumb_size);
        icon.setImageBitmap(ImageLoaderHelper.getInstance(this).getFileIcon(FileIconUtils.getFileType(item), iSize, iSize));
        ((CheckBox) pathItem.findViewById(R.id.group_check)).setChecked(checked);
        LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.Detault_Item_Height));
        paras.gravity = Gravity.CENTER_VERTICAL;
        selectPathContainer.addView(pathItem, paras);
        pathItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentFolderId = item.getId();
                refreshPathView(pathItems);
            }
        });
        if (!checked) {
            TextView divider = new TextView(this);
            divider.setBackgroundColor(getResources().getColor(R.color.divider_color));
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            dividerParams.leftMargin = SystemHelper.dpToPx(this, 64.0F);
            selectPathContainer.addView(divider, dividerParams);
        }
    }

    /**
     * Linear search of pathItems by id against currentFolderId; returns null when the list is null
     * or no row matches.
     */
    final FolderItem findCurrentFolderItem() {
        if (pathItems != null) {
            for (int i = 0; i < pathItems.size(); i++) {
                FolderItem item = pathItems.get(i);
                if (item.getId().equals(currentFolderId)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Overridable hook for the text prefilled in the rename dialog; here it delegates to
     * SystemHelper.getFileName.
     */
    protected String formatDisplayName(String upLoadName) {
        return SystemHelper.getFileName(upLoadName);
    }

    /**
     * Returns ancestors first and the folder itself last, the order startMainWithFolders receives;
     * e.g. a path of [A, B] for folder C gives [A, B, C], with B's parent id set to A's id. Every
     * ancestor gets the folder's owned_by.
     */
    public ArrayList<FolderItem> buildFolderPath(Folder folder) {
        ArrayList<FolderItem> folders = new ArrayList<>();
        ArrayList<JSONItem> items = folder.getPath();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                JSONItem item = items.get(i);
                // Each ancestor after the first takes the id of the entry before it as its
                // parent_folder_id, rewriting the JSONItem objects in place.
                if (i > 0) {
                    item.parent_folder_id = folders.get(i - 1).getId();
                }
                FolderItem folderItem = item.convertToFolder();
                folderItem.setOwned_by(folder.owned_by);
                folders.add(folderItem);
            }
        }
        // The folder itself is appended even when getPath() is null, so the returned list is never
        // empty.
        folders.add(folder.convertToFolder());
        return folders;
    }

    /**
     * Opens at most one rename dialog at a time; a tap while one is visible is ignored. The
     * listener dismisses the dialog through this same field.
     */
    protected void showRenameDialog(final View view, final String path) {
        if (renameDialog == null || !renameDialog.isVisible()) {
            renameDialog = new ExtersionRenameDialog();
            renameDialog.setRenameListener(new ExtersionRenameDialog.OnRenameActiondoListener() {
                @Override
                public void onRename(View dialog_root, String oldName, String newName) {
                    // With an empty newName only oldName is stored; otherwise newName is appended
                    // to oldName.
                    String str = oldName + (TextUtils.isEmpty(newName) ? "" : newName);
                    renameMaps.put(path, str);
                    // Rebinds the same row so the new name shows at once, while the rename click
                    // stays tied to path.
                    bindUploadItem(view, path, str);
                    SystemHelper.hideSoftInput(dialog_root);
                    renameDialog.dismiss();
                }
            });
            Bundle bundle = new Bundle();
            bundle.putString("Title_Name", getString(R.string.rename));
            // Prefills the earlier rename for this path when one exists, otherwise the path
            // itself, both passed through formatDisplayName.
            bundle.putString("text", renameMaps.containsKey(path) ? formatDisplayName(renameMaps.get(path)) : formatDisplayName(path));
            renameDialog.setArguments(bundle);
            renameDialog.show(getSupportFragmentManager(), "rename");
        }
    }


    /**
     * Fills an upload row through a fresh holder: a non-null str is the shown name, otherwise the
     * raw path is. The date and thumbnail always come from path, and tapping the name opens the
     * rename dialog for path.
     */
    protected void bindUploadItem(final View view, final String path, String str) {
        ExtersionUploadItemHolder holder = new ExtersionUploadItemHolder(this, view);
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog(view, path);
            }
        };
        if (str != null) {
            holder.bindNameAndRename(str, clickListener);
        } else {
            holder.bindNameAndRename(path, clickListener);
        }
        holder.setDateText(path);
        holder.bindThumb(path);
    }


    /**
     * Clears and redraws every row, checking only those whose id equals currentFolderId; called
     * after each change to the selection or to pathItems.
     */
    protected void refreshPathView(ArrayList<FolderItem> items) {
        selectPathContainer.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            FolderItem item = items.get(i);
            addPathItemView(item, item.getId() == currentFolderId);
        }
    }

    /**
     * Matches by id and skips null entries; used to decide between inserting and replacing a
     * picked folder.
     */
    public boolean containsFolder(FolderItem item) {
        boolean exists = false;
        for (int i = 0; i < pathItems.size(); i++) {
            FolderItem tmp = pathItems.get(i);
            if (tmp != null && tmp.getId().equals(item.getId())) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Replaces every entry with the same id so the row carries the picker's newest data; an absent
     * id changes nothing.
     */
    public void replaceFolder(FolderItem item) {
        for (int i = 0; i < pathItems.size(); i++) {
            FolderItem tmp = pathItems.get(i);
            if (tmp != null && tmp.getId().equals(item.getId())) {
                pathItems.set(i, item);
            }
        }
    }

    /**
     * Started from the toolbar button through TaskBuilder. process returns a Folder or null, and
     * deliverResult posts its handling to the UI thread.
     */
    class DoUploadTask extends BaseProcessable {
        FolderItem folderItem;
        /**
         * Written in the network error callback and read later in the UI-thread runnable, hence
         * volatile; set only for validation, not-found and access-denied errors.
         */
        volatile boolean folderGone;

        public DoUploadTask(FolderItem folderItem) {
            this.folderItem = folderItem;
        }

        @Override
        protected Object process(Bundle bundle) {
            Object resultObject = null;
            // Id 0 needs no lookup: a Folder is built locally from the item.
            if (folderItem.getId().equals(0l)) {
                Folder root = new Folder();
                root.updateItem(folderItem);
                resultObject = root;
            } else {
                resultObject = NetworkManager.initInstance(ExternsionUploadActivity.this).getFolderInfo(folderItem.getId(), new ExceptionHandleCallBack() {
                    @Override
                    public boolean handleException(final NetworkException exception) {
                        if (exception != null) {
                            if (exception.getExceptionType() == NetExcep.action_validation_error
                                    || exception.getExceptionType() == NetExcep.resource_not_found
                                    || exception.getExceptionType() == NetExcep.resource_access_denied) {
                                folderGone = true;
                                showError(getString(R.string.folder_not_exist_and_rechoose));
                            } else if (exception.getExceptionType() == NetExcep.action_permission_denied) {
                                showError(getString(R.string.no_permission_and_rechoose));
                            }
                        }
                        return false;
                    }
                });
            }
            // Null when the lookup produced nothing, which sends deliverResult to its non-Folder
            // branch.
            return resultObject;
        }

        @Override
        protected void deliverResult(final Object result) {
            // Skips all UI work once the activity is finishing.
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && result instanceof Folder) {
                            MessageBoxFactory.dismissProgressDialog();
                            // A fetched name that differs from the item's stored name is handled
                            // like a missing folder: the folder is dropped from history and the
                            // user is told to choose again.
                            if (((Folder) result).name.equals(folderItem.getName())) {
                                AppDebug.debug(toDebugString(), " =======================================>>>>>>>>>>>>>>>>>>> " + folderItem);
                                // Permissions are parsed from the stored item, not from the
                                // fetched folder.
                                if (PermissionsManager.canUpload(folderItem.parsePermissions())) {
                                    TransportManagerNew.getInstance(ExternsionUploadActivity.this).addUploadTasks(uploadPaths, folderItem.getId(), renameMaps);
                                    // Saves the selected row from pathItems to history;
                                    // saveToHistory ignores id 0 and ids already stored.
                                    ExtersionHostoryProvider.saveToHistory(ExternsionUploadActivity.this, findCurrentFolderItem());
                                    CybezoRedirector.startMainWithFolders(ExternsionUploadActivity.this, buildFolderPath((Folder) result));
                                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                                    supportFinishAfterTransition();
                                } else {
                                    showToast(getString(R.string.no_permission_and_rechoose), ToastType.error);
                                }
                            } else {
                                removeFolderFromHistory(folderItem);
                                showToast(getString(R.string.folder_not_exist_and_rechoose), ToastType.error);
                            }
                        } else {
                            // Any result that is not a Folder dismisses the progress dialog; only a
                            // folder reported as missing is removed from history.
                            MessageBoxFactory.dismissProgressDialog();
                            if (folderGone) {
                                removeFolderFromHistory(folderItem);
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * Overridable error hook, used by the network callback in DoUploadTask.
     */
    protected void showError(String content) {
        showToast(content, ToastType.error);
    }

    /**
     * Shows at most two of paths, with a divider only between rows. For example, five paths give
     * two rows, one divider and a count of 5 that opens the full list. With two or fewer paths the
     * count view is hidden.
     */
    public void refreshUploadList(final ArrayList<String> paths) {
        int size = paths.size() > 2 ? 2 : paths.size();
        uploadListContainer.removeAllViews();
        for (int i = 0; i < size; i++) {
            View uploadItem = LayoutInflater.from(this).inflate(R.layout.extersion_select_upload_item, null);
            final String path = paths.get(i);
            bindUploadItem(uploadItem, path, renameMaps.get(path));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.Detault_Item_Height));
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            uploadListContainer.addView(uploadItem, layoutParams);
            if (i < size - 1) {
                TextView divider = new TextView(this);
                divider.setBackgroundColor(getResources().getColor(R.color.divider_color));
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                uploadListContainer.addView(divider, dividerParams);
            }
            uploadListContainer.invalidate();
        }
        if (paths.size() > 2) {
            fileCountView.setText(getString(R.string.check_num_of_all_files, paths.size()));
            fileCountView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the uploadPaths field, not the paths argument; the edited list comes
                    // back as request 24.
                    CybezoRedirector.startExtensionUploadList(ExternsionUploadActivity.this, uploadPaths, renameMaps);
                }
            });
        } else {
            fileCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads only the first of three extras present, in this order. A single URI that resolves to
     * no path marks the input invalid, and so does a multiple share where no URI resolves.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_externsion_upload);
        Intent intent = getIntent();
        boolean invalidStream = false;
        if (intent.hasExtra("view_single_url")) {
            Uri uri = (Uri) intent.getParcelableExtra("view_single_url");
            String path = SystemHelper.getPathFromUri(this, uri);
            if (TextUtils.isEmpty(path)) {
                invalidStream = true;
            } else {
                uploadPaths.add(path);
            }
        } else if (intent.hasExtra("share_single_uri")) {
            Uri uri = (Uri) intent.getParcelableExtra("share_single_uri");
            String path = SystemHelper.getPathFromUri(this, uri);
            if (TextUtils.isEmpty(path)) {
                invalidStream = true;
            } else {
                uploadPaths.add(path);
            }
        } else if (intent.hasExtra("share_multiple_uri")) {
            ArrayList<Uri> list = intent.getParcelableArrayListExtra("share_multiple_uri");
            int pathsSize = 0;
            for (int i = 0; i < list.size(); i++) {
                String path = SystemHelper.getPathFromUri(this, list.get(i));
                if (!TextUtils.isEmpty(path)) {
                    uploadPaths.add(path);
                    pathsSize++;
                }
            }
            invalidStream = pathsSize > 0 ? false : true;
        }

        // Invalid input ends the activity before any view is looked up, so the rest of onCreate
        // runs only with at least one path.
        if (invalidStream) {
            MessageBoxFactory.showInfoToast(this, getString(R.string.exception_data_source_get_fail));
            finish();
            return;
        }
        selectPathContainer = (LinearLayout) findViewById(R.id.select_file_path);
        uploadListContainer = (LinearLayout) findViewById(R.id.file_upload_list);
        fileCountView = (TextView) findViewById(R.id.file_count);

        // Restored rows take precedence over stored history, so folders added from the picker
        // survive recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey("ItemInfo")) {
            pathItems = (ArrayList<FolderItem>) savedInstanceState.getSerializable("ItemInfo");
        }
        if (pathItems == null) {
            pathItems = ExtersionHostoryProvider.loadHistory(this);
        }
        refreshUploadList(uploadPaths);
        refreshPathView(pathItems);

        // Opens the folder picker with an empty starting path; its result returns as request 23.
        otherFolderView = findViewById(R.id.lin_selected_other_folder);
        otherFolderView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<FolderItem> defaultPath = new ArrayList<>();
                FolderItem.createRoot(getString(R.string.menu_all_folder));
                CybezoRedirector.startUploadDirectorySelect(ExternsionUploadActivity.this, defaultPath);
            }
        });
        ((TextView) findViewById(R.id.tv_desc_extersion_upload)).setText(getString(R.string.desc_extersion_upload, getString(R.string.app_name)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Folder picker result: the picked folder is added to or refreshed in pathItems, then
        // selected.
        if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            ArrayList<FolderItem> items = (ArrayList<FolderItem>) data.getSerializableExtra("ItemLists");
            FolderItem curItem = (FolderItem) data.getSerializableExtra("ItemInfo");
            // Id 0 is only selected, never inserted or replaced.
            if (!curItem.getId().equals(0l)) {
                if (!containsFolder(curItem)) {
                    if (pathItems.size() > 0) {
                        // Inserts right after the first row, which loadHistory makes the root, so
                        // the newest pick appears first among the history rows.
                        pathItems.add(1, curItem);
                    } else {
                        pathItems.add(curItem);
                    }
                } else {
                    replaceFolder(curItem);
                }
            }
            currentFolderId = curItem.getId();
            refreshPathView(pathItems);
        } else if (requestCode == 24
                && resultCode == Activity.RESULT_OK) {
            // Request 24 comes from the full upload list screen. Its paths replace uploadPaths,
            // and its renames are merged in, so earlier entries stay unless overwritten.
            uploadPaths = (ArrayList<String>) data.getSerializableExtra("upload_path");
            HashMap<String, String> hMaps = (HashMap<String, String>) data.getSerializableExtra("rename_maps");
            if (hMaps != null) {
                renameMaps.putAll(hMaps);
            }
            refreshUploadList(uploadPaths);
        }
    }

    /**
     * Removes the folder from stored history and from the visible list, then clears the selection
     * so no removed id stays selected.
     */
    protected void removeFolderFromHistory(FolderItem item) {
        ExtersionHostoryProvider.removeFromHistory(this, item.getId());
        pathItems.remove(item);
        currentFolderId=0;
        refreshPathView(pathItems);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate under the same key.
        outState.putSerializable("ItemInfo", pathItems);
        super.onSaveInstanceState(outState);
    }

    public String toDebugString() {
        return toString();
    }

    /**
     * Installs the title and the upload button; a tap shows a loading message and starts
     * DoUploadTask only when some row matches currentFolderId.
     */
    @Override
    public boolean isCustomToolbar() {
        ActionBarHelperNew.setTitleWithButton(this, getString(R.string.externsion_title_by_appname, getString(R.string.app_name)),getString(R.string.upload), new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageBoxFactory.updateProgressMessage(getString(R.string.loading));
                FolderItem item = findCurrentFolderItem();
                if (item != null) {
                    TaskBuilder.getInstance().startTask(new DoUploadTask(item));
                }
            }
        });
        return true;
    }
}

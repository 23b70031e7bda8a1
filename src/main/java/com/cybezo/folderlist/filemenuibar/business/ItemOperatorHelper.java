/*
 * Static entry points for file-menu actions. Screen actions hand the item to CybezoRedirector or
 * open an activity or dialog directly. Server actions build a BaseItemBinussesTask whose process
 * calls NetworkManager, copies a successful change into LibraryService, and returns the result for
 * the callback. Each server action first requires a non-null callback whose isAllowed returns
 * true, and otherwise does nothing. Folder creation and deletion are also recorded in the shared
 * runningTasks map, so only one of each is pending at a time.
 */
package com.cybezo.folderlist.filemenuibar.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cybezo.CybezoRedirector;
import com.cybezo.dialog.FilePropertyDialog;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Folder;
import com.cybezo.model.ItemInfo;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.preview.exportfile.FileDownloadActivity;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;
import com.renvanix.TransportManagerNew;
import com.renvanix.download.DownloadQueueManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ItemOperatorHelper {

    // 按操作类型记录正在执行的任务，避免重复提交
    static HashMap<Integer, BaseItemBinussesTask> runningTasks = new HashMap<Integer, BaseItemBinussesTask>();

    /**
     * Uses key 10001 in runningTasks. A call made while a creation is pending starts no second
     * task and only moves the callback to the new caller. The new name and parentId are then
     * dropped, and the pending result goes to the new callback. Returns -1 on every path.
     */
    public static int createFolder(Context context, final long parentId, final String name, final ItemOperatorCallback callback) {
        if (callback == null) {
            return -1;
        }
        if (callback != null && !callback.isAllowed()) {
            return -1;
        }
        BaseItemBinussesTask task = runningTasks.get(10001);
        if (task == null) {
            task = new BaseItemBinussesTask(context, callback) {
                @Override
                protected Object process(Bundle data) {
                    // Starts as false, so a null folder from the server reaches onSuccess as false
                    // instead of a Folder.
                    Object result = false;
                    DataTypes.FolderCreate folderCreate = new DataTypes.FolderCreate();
                    folderCreate.name = name;
                    folderCreate.parent_id = parentId;
                    Folder f = NetworkManager.initInstance(appContext).createFolder(folderCreate, this);
                    if (f != null) {
                        // Sets the requested parent on the returned folder before it is converted
                        // and saved locally.
                        f.parent_folder_id = parentId;
                        LibraryService.getInstance(appContext).saveFolder(f.convertToFolder());
                        result = f;
                    }
                    return result;
                }

                @Override
                protected void deliverResult(Object result) {
                    super.deliverResult(result);
                    // Frees key 10001 after the callback has run, so the next call starts a new
                    // task.
                    runningTasks.remove(10001);
                }

                @Override
                public boolean handleException(NetworkException e) {
                    // Frees the key before the error reaches the callback.
                    runningTasks.remove(10001);
                    return super.handleException(e);
                }
            };
            TaskBuilder.getInstance().startTask(task);
            runningTasks.put(10001, task);
        } else {
            task.setCallback(callback);
        }
        return -1;
    }


    public static void openItem(final Activity activity, BaseItem item) {
        CybezoRedirector.startSendCollabDefault(activity, item);
    }


    public static void openFile(Activity activity, FileItem item) {
        CybezoRedirector.startImageSaveToPhoto(activity, item);
    }

    public static void openFileInFolder(Activity activity, FileItem item, FolderItem parent) {
        CybezoRedirector.startFileCommentList(activity, item);
    }

    /**
     * Copies into a new list, so a null or empty input still sends an empty list to
     * startCopyMoveSelect.
     */
    public static void openItems(Activity context, List<BaseItem> list) {
        ArrayList<BaseItem> items = new ArrayList<BaseItem>();
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        CybezoRedirector.startCopyMoveSelect(context, items);
    }

    public static void reviewFiles(Activity activity, FileItem... fi) {
        // Personal users and selections containing a folder get one refusal toast and no review.
        if (!SettingProvider.getContact(activity).isPersonal_user() && !PermissionsManager.containsAnyFolder(Arrays.asList(fi))) {
            CybezoRedirector.startRequestReview(activity, fi);
        }
        // The personal-user check comes first, so a personal user sees only that message even if a
        // folder is also selected.
        if (SettingProvider.getContact(activity).isPersonal_user()) {
            MessageBoxFactory.showInfoToast(activity, activity.getString(R.string.personal_user_cant_review));
        } else {
            if (PermissionsManager.containsAnyFolder(Arrays.asList(fi))) {
                MessageBoxFactory.showInfoToast(activity, activity.getString(R.string.only_file_can_review));
            }
        }
    }

    /**
     * Not recorded in runningTasks, so each call starts its own task. The converted item is saved
     * to the library, and the ItemInfo itself goes to onSuccess.
     */
    public static void fetchItemInfo(Context context, final long fileId, final ItemOperatorCallback callback) {
        if (callback == null) {
            return;
        }
        if (callback != null && !callback.isAllowed()) {
            return;
        }
        BaseItemBinussesTask task = new BaseItemBinussesTask(context, callback) {
            @Override
            protected Object process(Bundle data) {
                ItemInfo info = NetworkManager.initInstance(appContext).getFileInfo(fileId, this);
                LibraryService.getInstance(appContext).saveItem(info.convertItem());
                return info;
            }
        };
        TaskBuilder.getInstance().startTask(task);
    }


    /**
     * Uses key 10002 in runningTasks, in the same way as createFolder. A call made while a delete
     * is pending only takes over the callback, and the items passed in that call are not deleted.
     */
    public static void deleteItems(Context context, final ItemOperatorCallback callback, final BaseItem... items) {
        if (callback == null) {
            return;
        }
        if (callback != null && !callback.isAllowed()) {
            return;
        }
        BaseItemBinussesTask task = runningTasks.get(10002);
        if (task == null) {
            task = new BaseItemBinussesTask(context, callback) {
                @Override
                protected Object process(Bundle data) {
                    final String[] itemKeys = new String[items.length];
                    for (int i = 0; i < items.length; i++) {
                        // Builds each server key from a type prefix and the id. For example, a
                        // folder with id 42 becomes "folder_42" and a file with id 7 becomes
                        // "file_7".
                        itemKeys[i] = items[i].isFolder() ? "folder_" + items[i].getId() : "file_" + items[i].getId();
                    }
                    boolean m = NetworkManager.initInstance(appContext).deleteItems(itemKeys, this);
                    // Local cleanup runs only after the server confirms. Each item's download task
                    // is dropped, all ids are marked offline, and then the items are deleted from
                    // the library.
                    if (m) {
                        ArrayList<Long> list = new ArrayList<Long>();
                        for (BaseItem item : items) {
                            list.add(item.getId());
                            TransportManagerNew.getInstance(appContext).removeDownloadTaskByFileId(item.getId());
                        }
                        LibraryService.getInstance(appContext).markOffline(list);
                        LibraryService.getInstance(appContext).deleteItems(items);
                    }
                    return m;
                }

                @Override
                protected void deliverResult(Object result) {
                    super.deliverResult(result);
                    // Frees key 10002 after the callback has run.
                    runningTasks.remove(10002);
                }

                @Override
                public boolean handleException(NetworkException e) {
                    // When more than one item is deleted, a file_locked error gets a message
                    // saying some files are locked. A single item keeps the message the exception
                    // came with.
                    if (e.getExceptionType() == NetworkException.NetExcep.file_locked && items != null && items.length > 1) {
                        e.setMessage(appContext.getString(R.string.cant_delete_some_files_locked));
                    }
                    // Key 10002 is not removed here: process then returns false, so deliverResult
                    // still runs and removes it.
                    return super.handleException(e);
                }
            };
            TaskBuilder.getInstance().startTask(task);
            runningTasks.put(10002, task);
        } else {
            task.setCallback(callback);
        }
    }


    public static void viewItem(Context context, BaseItem items) {
        CybezoRedirector.startTagList(context, items);
    }


    /**
     * Bookmarks one item on the server and sets its local flag to true only if that succeeds.
     * onSuccess receives the boolean.
     */
    public static void favoriteItem(Context context, final BaseItem item, final ItemOperatorCallback callback) {
        if (callback == null) {
            return;
        }
        if (callback != null && !callback.isAllowed()) {
            return;
        }
        BaseItemBinussesTask task = new BaseItemBinussesTask(context, callback) {
            @Override
            protected Object process(Bundle data) {
                String key = item.isFolder() ? "folder_" + item.getId() : "file_" + item.getId();
                boolean m = NetworkManager.initInstance(appContext).addBookmark(key, this);
                if (m) {
                    LibraryService.getInstance(appContext).updateItemFlag(item, true);
                }
                return m;
            }
        };
        TaskBuilder.getInstance().startTask(task);
    }


    /**
     * The order of checks matters. A failed download for this file is resumed rather than added
     * again, and an active one only gets a wait toast. A new download task is queued only when
     * neither applies, and no callback is involved.
     */
    public static void toggleOfflineCache(Context context, final FileItem item) {
        if (DownloadQueueManager.isFailed(item.getId())) {
            TransportManagerNew.getInstance(context).resumeDownload(DownloadQueueManager.findByFileId(item.getId()));
            return;
        }
        if (DownloadQueueManager.isActive(item.getId())) {
            MessageBoxFactory.showInfoToast(context, context.getString(R.string.file_offline_going_and_wait));
            return;
        }
        TransportManagerNew.getInstance(context).addDownloadTask(item);

    }

    /**
     * Makes no network call. The result is the library removal's outcome, turned false if finding
     * or deleting the cached preview throws. A null path skips deletion and leaves the result
     * unchanged.
     */
    public static void clearOfflineCache(Context context, final FileItem item, final ItemOperatorCallback callback) {
        if (callback == null) {
            return;
        }
        if (callback != null && !callback.isAllowed()) {
            return;
        }
        BaseItemBinussesTask task = new BaseItemBinussesTask(context, callback) {
            @Override
            protected Object process(Bundle data) {
                boolean success = LibraryService.getInstance(appContext).removeOfflineItem(item.getId());
                try {
                    String path = CybezoFileCache.getCachedPreviewPath(item.getId(), item.getFile_version_key(),
                            CybezoFileCache.isImageType(item.getPreview_category(), item.getExtension_category()));
                    if (path != null) {
                        SystemHelper.deletePath(path);
                    }
                } catch (Exception e) {
                    success = false;
                }
                return success;
            }
        };
        TaskBuilder.getInstance().startTask(task);
    }


    /**
     * Passes the id under "FileID" and the whole item under "ItemInfo", and shows the fragment
     * with the tag "property".
     */
    public static void showProperties(FragmentActivity activity, BaseItem item) {
        FilePropertyDialog fragment = new FilePropertyDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("FileID", item.getId());
        bundle.putSerializable("ItemInfo", item);
        fragment.setArguments(bundle);
        fragment.show(activity.getSupportFragmentManager(), "property");
    }

    public static void openItemDetail(Activity activity, BaseItem item) {
        CybezoRedirector.startSendCollabForResult(activity, item);
    }


    /**
     * Builds the keys in the same folder_/file_ form before the task starts and leaves the work to
     * ItemRestoreTask. This action is not recorded in runningTasks.
     */
    public static void restoreItems(Context context, ItemOperatorCallback callback, BaseItem... items) {
        if (callback == null) {
            return;
        }
        if (callback != null && !callback.isAllowed()) {
            return;
        }
        final String[] itemKeys = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            itemKeys[i] = items[i].isFolder() ? "folder_" + items[i].getId() : "file_" + items[i].getId();
        }
        BaseItemBinussesTask task = new ItemRestoreTask(context, callback, itemKeys);
        TaskBuilder.getInstance().startTask(task);
    }

    /**
     * Same pattern as favoriteItem: it removes the bookmark and clears the local flag only when
     * the server reports success.
     */
    public static void unfavoriteItem(Context context, final BaseItem item, final ItemOperatorCallback callback) {
        if (callback == null) {
            return;
        }
        if (callback != null && !callback.isAllowed()) {
            return;
        }
        BaseItemBinussesTask task = new BaseItemBinussesTask(context, callback) {
            @Override
            protected Object process(Bundle data) {
                String key = item.isFolder() ? "folder_" + item.getId() : "file_" + item.getId();
                boolean m = NetworkManager.initInstance(appContext).removeBookmark(key, this);
                if (m) {
                    LibraryService.getInstance(appContext).updateItemFlag(item, false);
                }
                return m;
            }
        };
        TaskBuilder.getInstance().startTask(task);

    }

    public static void openItemPreview(Activity activity, BaseItem item) {
        CybezoRedirector.startShareTask(activity, item);
    }

    /**
     * Sends the item's id and its current name to the rename call for its type; for example, id 42
     * is sent as the string "42".
     */
    public static void refreshItem(Context context, final BaseItem item, final ItemOperatorCallback callback) {
        if (callback == null) {
            return;
        }
        if (callback != null && !callback.isAllowed()) {
            return;
        }
        BaseItemBinussesTask task = new BaseItemBinussesTask(context, callback) {
            @Override
            protected Object process(Bundle data) {
                DataTypes.ItemBundle itemBundle = null;
                if (item.isFolder()) {
                    itemBundle = NetworkManager.initInstance(appContext).renameFolder("" + item.getId(), item.getName(), this);
                } else {
                    itemBundle = NetworkManager.initInstance(appContext).renameFile("" + item.getId(), item.getName(), this);
                }
                if (itemBundle != null) {
                    if (itemBundle.success) {
                        LibraryService.getInstance(appContext).saveItem(itemBundle.convertItem());
                    }
                }
                // True only when a bundle came back and it reports success. Only that case writes
                // the returned item to the library.
                return itemBundle != null && itemBundle.success;
            }
        };
        TaskBuilder.getInstance().startTask(task);

    }


    /**
     * Calls deleteFromTrash and removes the items from the library on success. Unlike deleteItems,
     * it is not recorded in runningTasks and does not touch downloads or offline marks.
     */
    public static void removeItems(Context context, final ItemOperatorCallback callback, final BaseItem... items) {
        if (callback == null) {
            return;
        }
        if (callback != null && !callback.isAllowed()) {
            return;
        }
        BaseItemBinussesTask task = new BaseItemBinussesTask(context, callback) {
            @Override
            protected Object process(Bundle data) {
                final String[] itemKeys = new String[items.length];
                for (int i = 0; i < items.length; i++) {
                    itemKeys[i] = items[i].isFolder() ? "folder_" + items[i].getId() : "file_" + items[i].getId();
                }
                boolean m = NetworkManager.initInstance(appContext).deleteFromTrash(itemKeys, this);
                if (m) {
                    LibraryService.getInstance(appContext).deleteItems(items);
                }
                return m;
            }
        };
        TaskBuilder.getInstance().startTask(task);
    }

    public static void openItemLocation(Activity activity, BaseItem item) {
        CybezoRedirector.startShareTaskForResult(activity, item);
    }

    public static void openDownloadPage(Activity activity, BaseItem item) {
        Intent downloadIntent = new Intent();
        downloadIntent.setClass(activity, FileDownloadActivity.class);
        downloadIntent.putExtra("ItemInfo", item);
        activity.startActivity(downloadIntent);
        // Zero for both resources turns off the transition animation.
        activity.overridePendingTransition(0, 0);
    }

    public static void openItemMenu(Activity activity, BaseItem item) {
        CybezoRedirector.startShareLink(activity, item);
    }


}

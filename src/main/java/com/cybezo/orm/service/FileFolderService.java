/*
 * Caches file and folder items in the FILE and FOLDER tables and answers the listing queries built
 * on them. Reads go through queryFiles and queryFolders, which turn a WhereCondition into a list
 * of items; most listings skip rows whose in-trash column is 1. The replace methods first delete
 * the cached rows for a folder or view, then call saveItems, which splits JSON items between the
 * two tables. Inserts hold the static lock, while reads and deletes do not. Single-field setters
 * read a row, change it and save the whole row again.
 */
package com.cybezo.orm.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cybezo.model.UserInfo;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.JSONItem;
import com.cybezo.orm.common.WhereCondition;
import com.cybezo.orm.egeiodao.FileItemTableBean;
import com.cybezo.orm.egeiodao.FolderItemTableBean;
import com.cybezo.sort.BaseItemSort;
import com.cybezo.utils.SettingProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DB service for file and folder;
 */
public class FileFolderService extends BaseService {
    public static FileFolderService instance;
    /**
     * Empty array used only as a monitor. Because it is static, it is shared by every instance, so
     * all inserts made through this class run one at a time.
     */
    private static final byte[] lock = new byte[0];

    public FileFolderService(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy singleton. replaceItems routes its deletes through this shared instance.
     */
    public synchronized static FileFolderService getInstance(Context context) {
        if (instance == null)
            instance = new FileFolderService(context);
        return instance;
    }

    /**
     * Returns the first folder with the given id, or null when none matches.
     */
    public FolderItem getFolder(Long id) {
        FolderItem folder = null;
        WhereCondition condition = new WhereCondition().equal(FolderItemTableBean.Properties.id.columnName, id);
        Cursor cursor = dbHelper.query("FOLDER", condition);
        if (cursor.moveToNext()) {
            folder = FolderItemTableBean.fromCursor(cursor);
        }
        cursor.close();
        return folder;
    }

    /**
     * Pinned files come first, then the frequently used folders from getRootFolders. Neither query
     * filters by parent folder.
     */
    public ArrayList<BaseItem> getAllItems() {
        ArrayList<BaseItem> items = new ArrayList<>();
        items.addAll(getPinnedFiles());
        items.addAll(getRootFolders());
        return items;
    }

    /**
     * Folders and files are sorted separately with the same comparator, and folders are placed
     * before files. For example, two folders and three files give the two sorted folders followed
     * by the three sorted files. A null sort keeps the query order.
     */
    public ArrayList<BaseItem> getSortedItems(long folderId, BaseItemSort sort) {
        ArrayList<FolderItem> folders = getFoldersInFolder(folderId);
        ArrayList<FileItem> files = getFilesInFolder(folderId);
        if (sort != null) {
            if (folders != null) {
                Collections.sort(folders, sort.comparator());
            }
            if (files != null) {
                Collections.sort(files, sort.comparator());
            }
        }
        ArrayList<BaseItem> roots = new ArrayList<>();
        if (folders != null)
            roots.addAll(folders);
        if (files != null)
            roots.addAll(files);
        return roots;
    }

    /**
     * Matches files directly inside folderId whose preview category or extension category equals
     * typeName. The two category tests are joined with or, and the folder test is then joined with
     * and.
     */
    public List<FileItem> searchFiles(long folderId, String typeName) {
        WhereCondition condition = new WhereCondition()
                .equal(FileItemTableBean.Properties.previewCategoryProperty.columnName, typeName)
                .or(new WhereCondition().equal(FileItemTableBean.Properties.extensionCategoryProperty.columnName, typeName));
        return queryFiles(new WhereCondition().equal(FileItemTableBean.Properties.parentFolderIdProperty.columnName, folderId)
                .and(condition));
    }

    /**
     * Matches any of the given ids, with the same IN test as the other multi-id queries.
     */
    public List<FileItem> getFiles(Long... ids) {
        return queryFiles(new WhereCondition().in(FileItemTableBean.Properties.idProperty.columnName, ids));
    }

    /**
     * Reads the file, updates its count and writes the whole row back. An unknown id does nothing.
     */
    public void setCommentsCount(long fileId, int count) {
        FileItem fileItem = getFile(fileId);
        if (fileItem != null) {
            fileItem.setComments_count(count);
            saveFile(fileItem);
        }
    }

    /**
     * Removes the department_main and department_common folders under the parent, trashed or not,
     * then saves the new items. Other folders under that parent stay.
     */
    public void replaceDepartmentFolders(long parentFolderId, ArrayList<JSONItem> jsonItems) {
        deleteFolders(new WhereCondition().equal(FolderItemTableBean.Properties.parent_folder_id.columnName, parentFolderId)
                .and(new WhereCondition().equal(FolderItemTableBean.Properties.folder_type.columnName, FolderItem.FOLDER_TYPE.department_main.name())
                        .or(new WhereCondition().equal(FolderItemTableBean.Properties.folder_type.columnName, FolderItem.FOLDER_TYPE.department_common.name()))));
        saveItems(jsonItems);
    }

    /**
     * Sets both the boolean flag and the frequently-used id to match, 1 for true and 0 for false,
     * before saving the row.
     */
    public void setFileFrequentlyUsed(long fileId, boolean frequentlyUsed) {
        FileItem fileItem = getFile(fileId);
        if (fileItem != null) {
            fileItem.setIs_frequently_used_item(frequentlyUsed);
            fileItem.setFrequently_used_item_id(frequentlyUsed ? 1 : 0);
            saveFile(fileItem);
        }
    }

    /**
     * Holds the shared lock so this insert does not interleave with the batch inserts of
     * saveItems, saveFiles or saveFolders.
     */
    public void saveFile(FileItem fileItem) {
        synchronized (lock) {
            dbHelper.insert("FILE", FileItemTableBean.toContentValues(fileItem));
        }
    }

    public void saveFolder(FolderItem folderItem) {
        synchronized (lock) {
            dbHelper.insert("FOLDER", FolderItemTableBean.toContentValues(folderItem));
        }
    }

    /**
     * Splits the items in one pass by isFolder, then writes folders before files, each table in a
     * single insertAll. Both calls happen even when a list is empty.
     */
    public void saveItems(ArrayList<JSONItem> jsonItems) {
        synchronized (lock) {
            ArrayList<ContentValues> folderList = new ArrayList<>();
            ArrayList<ContentValues> fileList = new ArrayList<>();
            for (int i = 0; i < jsonItems.size(); i++) {
                JSONItem item = jsonItems.get(i);
                if (item.isFolder()) {
                    folderList.add(FolderItemTableBean.toContentValues(item));
                } else {
                    fileList.add(FileItemTableBean.toContentValues(item));
                }
            }
            dbHelper.insertAll("FOLDER", folderList);
            dbHelper.insertAll("FILE", fileList);
        }
    }

    public boolean deleteFolder(long folderId) {
        WhereCondition condition = new WhereCondition().equal(FolderItemTableBean.Properties.id.columnName, folderId);
        return deleteFolders(condition);
    }

    /**
     * Deletes every folder row matching the condition. The boolean comes straight from the helper,
     * and the static lock is not taken.
     */
    public boolean deleteFolders(WhereCondition condition) {
        return dbHelper.delete("FOLDER", condition);
    }

    /**
     * Returns the first file with the given id, or null. setCommentsCount, setFileFrequentlyUsed
     * and setFileShared rely on this null to skip unknown ids.
     */
    public FileItem getFile(Long id) {
        WhereCondition condition = new WhereCondition().equal(FileItemTableBean.Properties.idProperty.columnName, id);
        Cursor cursor = dbHelper.query("FILE", condition);
        FileItem fileItem = null;
        if (cursor.moveToNext())
            fileItem = FileItemTableBean.fromCursor(cursor);
        cursor.close();
        return fileItem;
    }

    /**
     * Files from any folder whose frequently-used column is 1 or more and whose in-trash column is
     * not 1.
     */
    public ArrayList<FileItem> getPinnedFiles() {
        return queryFiles(new WhereCondition().greaterEqual(FileItemTableBean.Properties.isFrequentlyUsedItemProperty.columnName, 1)
                .notEqual(FileItemTableBean.Properties.inTrashProperty.columnName, 1));
    }

    /**
     * Replaces the current user's own non-trashed folders and files directly under folderId, using
     * the user id from the contact stored in SettingProvider. Other users' items in that folder
     * are left in place when the new items are saved.
     */
    public void replaceOwnedItems(long folderId, ArrayList<JSONItem> jsonItems) {
        UserInfo userInfo = SettingProvider.getContact(context);
        long userId = userInfo.getId();
        WhereCondition folderCondition = new WhereCondition().equal(FolderItemTableBean.Properties.parent_folder_id.columnName, folderId)
                .notEqual(FolderItemTableBean.Properties.in_trash.columnName, 1)
                .equal(FolderItemTableBean.Properties.user_id.columnName, userId);
        deleteFolders(folderCondition);
        WhereCondition fileCondition = new WhereCondition().equal(FileItemTableBean.Properties.parentFolderIdProperty.columnName, folderId)
                .notEqual(FileItemTableBean.Properties.inTrashProperty.columnName, 1)
                .equal(FileItemTableBean.Properties.userIdProperty.columnName, userId);
        deleteFiles(fileCondition);
        saveItems(jsonItems);
    }

    /**
     * Same pattern as setFileFrequentlyUsed, applied to a folder row.
     */
    public void setFolderFrequentlyUsed(long folderId, boolean frequentlyUsed) {
        FolderItem folderItem = getFolder(folderId);
        if (folderItem != null) {
            folderItem.setIs_frequently_used_item(frequentlyUsed);
            folderItem.setFrequently_used_item_id(frequentlyUsed ? 1 : 0);
            saveFolder(folderItem);
        }
    }

    /**
     * Converts all files first, then writes them in a single insertAll under the shared lock.
     */
    public void saveFiles(ArrayList<FileItem> files) {
        synchronized (lock) {
            ArrayList<ContentValues> fileList = new ArrayList<ContentValues>();
            for (FileItem fileItem : files) {
                fileList.add(FileItemTableBean.toContentValues(fileItem));
            }
            dbHelper.insertAll("FILE", fileList);
        }
    }

    public boolean deleteFile(long fileId) {
        WhereCondition condition = new WhereCondition().equal(FileItemTableBean.Properties.idProperty.columnName, fileId);
        return deleteFiles(condition);
    }

    public boolean deleteFiles(WhereCondition condition) {
        return dbHelper.delete("FILE", condition);
    }

    /**
     * Matches folders at any depth whose frequently-used column is 1 or more and that are not in
     * the trash.
     */
    public ArrayList<FolderItem> getRootFolders() {
        return queryFolders(new WhereCondition().greaterEqual(FolderItemTableBean.Properties.is_frequently_used_item.columnName, 1)
                .notEqual(FolderItemTableBean.Properties.in_trash.columnName, 1));
    }

    /**
     * Files directly inside folderId, excluding those whose in-trash column is 1.
     */
    public ArrayList<FileItem> getFilesInFolder(long folderId) {
        return queryFiles(new WhereCondition().equal(FileItemTableBean.Properties.parentFolderIdProperty.columnName, folderId)
                .notEqual(FileItemTableBean.Properties.inTrashProperty.columnName, 1));
    }

    /**
     * Runs the condition on FILE and converts every row. No match gives an empty list, never null.
     */
    public ArrayList<FileItem> queryFiles(WhereCondition condition) {
        ArrayList<FileItem> roots = new ArrayList<>();
        Cursor cursor = dbHelper.query("FILE", condition);
        while (cursor.moveToNext()) {
            roots.add(FileItemTableBean.fromCursor(cursor));
        }
        cursor.close();
        return roots;
    }

    /**
     * folderId 0 is handled as the root view, and other ids as ordinary folders. In both cases the
     * matching cached rows are deleted before saveItems writes the new ones.
     */
    public void replaceItems(long folderId, ArrayList<JSONItem> jsonItems) {
        UserInfo userInfo = SettingProvider.getContact(context);
        if (folderId == 0) {
            long userId = userInfo.getId();
            long enterpriseId = userInfo.getEnterprise_id();
            // At the root, this selects invited collaboration folders of type "folder" that other
            // users own within the current user's enterprise, excluding both department folder
            // types. No parent folder filter is applied, and no files are deleted in this branch.
            WhereCondition folderCondition = new WhereCondition()
                    .equal(FolderItemTableBean.Properties.is_invited_collab_folder.columnName, "1")
                    .equal(FolderItemTableBean.Properties.type.columnName, "folder")
                    .notEqual(FolderItemTableBean.Properties.user_id.columnName, userId)
                    .equal(FolderItemTableBean.Properties.owner_enterprise_id.columnName, enterpriseId)
                    .notEqual(FolderItemTableBean.Properties.folder_type.columnName, FolderItem.FOLDER_TYPE.department_common.name())
                    .notEqual(FolderItemTableBean.Properties.folder_type.columnName, FolderItem.FOLDER_TYPE.department_main.name());
            FileFolderService.getInstance(context).deleteFolders(folderCondition);
        } else {
            // For a non-root folder its non-trashed child folders and all child files are deleted
            // before saving.
            WhereCondition folderCondition = new WhereCondition().equal(FolderItemTableBean.Properties.parent_folder_id.columnName, folderId)
                    .notEqual(FolderItemTableBean.Properties.in_trash.columnName, 1);
            FileFolderService.getInstance(context).deleteFolders(folderCondition);
            FileFolderService.getInstance(context).deleteFiles(new WhereCondition().equal(FileItemTableBean.Properties.parentFolderIdProperty.columnName, folderId));
        }
        saveItems(jsonItems);
    }

    /**
     * Stores the shared state as 1 or 0 and rewrites the whole row. An unknown id does nothing.
     */
    public void setFileShared(long fileId, boolean shared) {
        FileItem fileItem = getFile(fileId);
        if (fileItem != null) {
            fileItem.setShared(shared ? 1 : 0);
            saveFile(fileItem);
        }
    }

    public void saveFolders(ArrayList<FolderItem> folders) {
        synchronized (lock) {
            ArrayList<ContentValues> folderList = new ArrayList<>();
            for (FolderItem folderItem : folders) {
                folderList.add(FolderItemTableBean.toContentValues(folderItem));
            }
            dbHelper.insertAll("FOLDER", folderList);
        }
    }

    /**
     * Returns only rows whose in-trash column is 1 or more, folders first and then files.
     * replaceAllItems deletes exactly these rows before saving.
     */
    public ArrayList<BaseItem> getAllFilesAndFolders() {
        ArrayList<BaseItem> items = new ArrayList<>();
        WhereCondition fileCondition = new WhereCondition()
                .greaterEqual(FileItemTableBean.Properties.inTrashProperty.columnName, 1);

        WhereCondition folderCondition = new WhereCondition().greaterEqual(FolderItemTableBean.Properties.in_trash.columnName, 1);
        items.addAll(queryFolders(folderCondition));
        items.addAll(queryFiles(fileCondition));

        return items;
    }

    /**
     * Lists direct child folders that are not in the trash.
     */
    public ArrayList<FolderItem> getFoldersInFolder(long folderId) {
        WhereCondition condition = new WhereCondition().equal(FolderItemTableBean.Properties.parent_folder_id.columnName, folderId)
                .notEqual(FolderItemTableBean.Properties.in_trash.columnName, 1);
        // For a folderId of 0 or less, the list is narrowed to the user's enterprise, but only
        // when a contact is stored and its enterprise id is above 0. For example, folderId 0 with
        // enterprise 42 keeps only the root folders owned by enterprise 42.
        if (folderId <= 0) {
            UserInfo userInfo = SettingProvider.getContact(context);
            if (userInfo != null) {
                long enterpriseId = userInfo.getEnterprise_id();
                if (enterpriseId > 0)
                    condition.equal(FolderItemTableBean.Properties.owner_enterprise_id.columnName, enterpriseId);
            }
        }
        return queryFolders(condition);
    }

    /**
     * FOLDER counterpart of queryFiles. It always returns a list, which is empty when nothing
     * matches.
     */
    public ArrayList<FolderItem> queryFolders(WhereCondition condition) {
        ArrayList<FolderItem> roots = new ArrayList<>();
        Cursor cursor = dbHelper.query("FOLDER", condition);
        while (cursor.moveToNext()) {
            roots.add(FolderItemTableBean.fromCursor(cursor));
        }
        cursor.close();
        return roots;
    }

    /**
     * Deletes the non-trashed child folders of the parent and every child file, in the trash or
     * not, then saves the new items.
     */
    public void replaceChildItems(long parentFolderId, ArrayList<JSONItem> jsonItems) {
        UserInfo userInfo = SettingProvider.getContact(context);
        // For example, parent 0 with enterprise 42 removes only the non-trashed root folders owned
        // by enterprise 42.
        if (parentFolderId <= 0) {//enterprise root folder;
            deleteFolders(new WhereCondition().equal(FolderItemTableBean.Properties.parent_folder_id.columnName, parentFolderId)
                    .notEqual(FolderItemTableBean.Properties.in_trash.columnName, 1)
                    .and(new WhereCondition().equal(FolderItemTableBean.Properties.owner_enterprise_id.columnName, userInfo.getEnterprise_id())));
        } else {
            deleteFolders(new WhereCondition().equal(FolderItemTableBean.Properties.parent_folder_id.columnName, parentFolderId)
                    .notEqual(FolderItemTableBean.Properties.in_trash.columnName, 1));
        }

        deleteFiles(new WhereCondition().equal(FileItemTableBean.Properties.parentFolderIdProperty.columnName, parentFolderId));
        saveItems(jsonItems);
    }

    /**
     * Stores the shared state as 1 or 0 and rewrites the folder row. An unknown id does nothing.
     */
    public void setFolderShared(long folderId, boolean shared) {
        FolderItem folderItem = getFolder(folderId);
        if (folderItem != null) {
            folderItem.setShared(shared ? 1 : 0);
            saveFolder(folderItem);
        }
    }

    /**
     * Replaces the trash view: every file and folder with an in-trash value of 1 or more is
     * deleted, then the new items are saved.
     */
    public void replaceAllItems(ArrayList<JSONItem> jsonItems) {
        deleteFiles(new WhereCondition().greaterEqual(FileItemTableBean.Properties.inTrashProperty.columnName, 1));
        deleteFolders(new WhereCondition().greaterEqual(FolderItemTableBean.Properties.in_trash.columnName, 1));
        saveItems(jsonItems);
    }

    /**
     * Empties both tables without taking the lock.
     */
    public void clearAll() {
        dbHelper.deleteTable("FOLDER");
        dbHelper.deleteTable("FILE");
    }

    /**
     * Non-trashed folders under the parent that the current user owns and whose external and
     * invited collaboration columns are both below 1.
     */
    public ArrayList<FolderItem> getFrequentFolders(long parentFolderId) {
        UserInfo userInfo = SettingProvider.getContact(context);
        long userId = userInfo.getId();
        return queryFolders(new WhereCondition().equal(FolderItemTableBean.Properties.parent_folder_id.columnName, parentFolderId)
                .notEqual(FolderItemTableBean.Properties.in_trash.columnName, 1)
                .lessThan(FolderItemTableBean.Properties.is_external_collab_folder.columnName, 1)
                .lessThan(FolderItemTableBean.Properties.is_invited_collab_folder.columnName, 1)
                .equal(FolderItemTableBean.Properties.user_id.columnName, userId));
    }

    /**
     * No shared column is tested here: it returns the non-trashed files in the folder whose user
     * id is the current user's.
     */
    public ArrayList<FileItem> getSharedFilesInFolder(long folderId) {
        UserInfo userInfo = SettingProvider.getContact(context);
        long userId = userInfo.getId();
        return queryFiles(new WhereCondition().equal(FileItemTableBean.Properties.parentFolderIdProperty.columnName, folderId)
                .notEqual(FileItemTableBean.Properties.inTrashProperty.columnName, 1)
                .equal(FileItemTableBean.Properties.userIdProperty.columnName, userId));
    }

    /**
     * Non-trashed folders under the parent whose folder type is department_main or
     * department_common. This is the same set that replaceDepartmentFolders deletes, except that
     * the delete also removes trashed ones.
     */
    public ArrayList<FolderItem> getDepartmentFolders(long parentFolderId) {
        WhereCondition departmentMain = new WhereCondition().equal(FolderItemTableBean.Properties.folder_type.columnName, FolderItem.FOLDER_TYPE.department_main.name());
        WhereCondition departmentCommon = new WhereCondition().equal(FolderItemTableBean.Properties.folder_type.columnName, FolderItem.FOLDER_TYPE.department_common.name());
        WhereCondition condition = new WhereCondition().equal(FolderItemTableBean.Properties.parent_folder_id.columnName, parentFolderId)
                .notEqual(FolderItemTableBean.Properties.in_trash.columnName, 1)
                .and(departmentMain
                        .or(departmentCommon));
        return queryFolders(condition);
    }
}

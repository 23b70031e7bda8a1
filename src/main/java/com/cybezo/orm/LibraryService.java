/*
 * Gives the app one entry point to its local stores for files and folders, departments, messages,
 * contacts, user details, offline copies and the transmission list. The class is a lazily created
 * singleton that keeps one static application Context, and every method passes it to the matching
 * per-table service singleton. Most write methods catch and print any exception, so callers get a
 * default result (null, false or nothing) instead of an error. Bundle-saving methods flatten pages
 * keyed by integer in ascending key order before storing them. Several replace operations delete
 * existing rows before inserting new ones, and they depend on that order.
 */
package com.cybezo.orm;

import android.content.Context;

import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Message;
import com.cybezo.model.UserInfo;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.JSONItem;
import com.cybezo.model.item.LocalItem;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.model.user.UserDetail;
import com.cybezo.orm.common.WhereCondition;
import com.cybezo.orm.egeiodao.FolderItemTableBean;
import com.cybezo.orm.service.ContactService;
import com.cybezo.orm.service.DepartmentService;
import com.cybezo.orm.service.FileFolderService;
import com.cybezo.orm.service.MessageService;
import com.cybezo.orm.service.OfflineService;
import com.cybezo.orm.service.TransmissionListService;
import com.cybezo.orm.service.UserDetailService;
import com.cybezo.sort.BaseItemSort;
import com.cybezo.utils.SettingProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LibraryService {
    private static final String TAG = LibraryService.class.getSimpleName();

    /**
     * Created on the first getInstance call and never reset; the synchronized methods below lock
     * on this one object.
     */
    private static LibraryService instance;
    /**
     * Holds the application context rather than the caller's, so the static field keeps no
     * Activity alive; every service lookup below reads it.
     */
    private static Context context;


    /**
     * Only the context passed on the first call is used. Later calls return the existing instance
     * and ignore their argument, so the first caller must pass a non-null context.
     */
    public static LibraryService getInstance(Context context) {
        if (instance == null) {
            instance = new LibraryService();
            if (LibraryService.context == null) {
                LibraryService.context = context.getApplicationContext();
            }
        }
        return instance;
    }

    /**
     * Builds a department subtree depth-first: each child is filled with its own children before
     * the list is attached to the parent. A department with no children, or whose lookup failed
     * and returned null, is left unchanged.
     */
    private void loadChildren(Department department) {
        List<Department> departments = getChildDepartments(department.getId());
        if (departments != null && departments.size() > 0) {
            for (Department child : departments) {
                loadChildren(child);
            }
            // The cast assumes getChildDepartments hands back an ArrayList.
            department.setChildren((ArrayList<Department>) departments);
        }
    }

    /**
     * Reads collaboration folders. Despite the parameter name, a non-zero value is used only as
     * the parent folder id. Zero selects the root listing with the extra filters below.
     */
    private ArrayList<BaseItem> getCollabItems(long enterprise_id) {
        ArrayList<BaseItem> items = new ArrayList<>();
        WhereCondition condition = new WhereCondition().equal(FolderItemTableBean.Properties.parent_folder_id.columnName, enterprise_id);

        // Example: a call with 0 for user 7 in enterprise 3 matches folders with parent 0 that are
        // invited-collab "folder" rows, whose user_id is not 7, whose owner enterprise is 3, and
        // whose folder type is neither department kind.
        if (enterprise_id == 0) {
            // At the root, list folders of other owners in the user's enterprise, excluding department folders
            UserInfo myself = SettingProvider.getContact(context);
            long userid = myself.getId();
            long entid = myself.getEnterprise_id();
            condition = condition.equal(FolderItemTableBean.Properties.is_invited_collab_folder.columnName, "1")
                    .equal(FolderItemTableBean.Properties.type.columnName, "folder")
                    .notEqual(FolderItemTableBean.Properties.user_id.columnName, userid)
                    .equal(FolderItemTableBean.Properties.owner_enterprise_id.columnName, entid)
                    .notEqual(FolderItemTableBean.Properties.folder_type.columnName, FolderItem.FOLDER_TYPE.department_common.name())
                    .notEqual(FolderItemTableBean.Properties.folder_type.columnName, FolderItem.FOLDER_TYPE.department_main.name());

        }
        ArrayList<FolderItem> collab_folders = FileFolderService.getInstance(context).queryFolders(condition);
        // A null query result gives an empty list, so callers never receive null from this method.
        if (collab_folders != null) {
            items.addAll(collab_folders);
        }
        return items;
    }

    public long getTransmissionCount() {
        return TransmissionListService.getInstance(context).getLastIndex();
    }

    /**
     * Lists the stored child folders of parent_id. Only the root (0) adds the type and
     * external-collab filters and a scope. The scope is the owner enterprise when enterprise_id is
     * positive and otherwise the user id. For example, enterprise 5 filters on owner_enterprise_id
     * = 5, while enterprise 0 with user 42 filters on user_id = 42.
     */
    public ArrayList<BaseItem> getFolderItems(long parent_id, long enterprise_id, long userid) {
        ArrayList<BaseItem> child_items = new ArrayList<>();

        WhereCondition condition = new WhereCondition().equal(FolderItemTableBean.Properties.parent_folder_id.columnName, parent_id);
        if (parent_id == 0) {
            condition = condition.equal(FolderItemTableBean.Properties.type.columnName, "folder")
                    .equal(FolderItemTableBean.Properties.is_external_collab_folder.columnName, "1");
            WhereCondition offset = enterprise_id > 0 ? new WhereCondition().equal(FolderItemTableBean.Properties.owner_enterprise_id.columnName, enterprise_id) : new WhereCondition().equal(FolderItemTableBean.Properties.user_id.columnName, userid);
            condition = condition.and(offset);
        }
        ArrayList<FolderItem> folders = FileFolderService.getInstance(context).queryFolders(condition);
        if (folders != null) {
            child_items.addAll(folders);
        }

        return child_items;
    }

    /**
     * Same as getItemsByType with no sort; only the "all" key would have used one.
     */
    public ArrayList<BaseItem> getItems(long folder_id, String folder_key) {
        return getItemsByType(folder_id, folder_key, null);
    }

    /**
     * Chooses the source by folder_key. "all" returns the service's sorted listing. "own" returns
     * frequent folders followed by shared files. "collab" and "department" return folder queries,
     * and "trash" returns every stored file and folder. Any other key, including null, returns
     * null, so callers must check the result. The sort argument is used only for "all".
     */
    public ArrayList<BaseItem> getItemsByType(long folder_id, String folder_key, BaseItemSort sort) {
        ArrayList<BaseItem> items = null;
        if ("all".equals(folder_key)) {
            items = FileFolderService.getInstance(context).getSortedItems(folder_id, sort);
        } else if ("own".equals(folder_key)) {
            items = new ArrayList<>();
            ArrayList<FolderItem> memory_folders = getOwnFolders(folder_id);
            items.addAll(memory_folders);
            ArrayList<FileItem> memory_files = getOwnFiles(folder_id);
            items.addAll(memory_files);
        } else if ("collab".equals(folder_key)) {
            items = getCollabItems(folder_id);
        } else if ("trash".equals(folder_key)) {
            items = getTrashItems();
        } else if ("department".equals(folder_key)) {
            items = new ArrayList<>();
            ArrayList<FolderItem> department_folders = getDepartmentFolders(folder_id);
            items.addAll(department_folders);
        }
        return items;
    }

    /**
     * A null type is treated the same as MessageType.all. Any other type is matched by its enum
     * name.
     */
    public List<Message> getMessages(MessageType messageType) {
        if (messageType == null || messageType == MessageType.all) {
            return MessageService.getInstance(context).getAllMessages();
        } else {
            return MessageService.getInstance(context).getMessagesByType(messageType.name());
        }
    }


    public void updateFolderValue(long folder_id, int comments_count) {
        FileFolderService.getInstance(context).setCommentsCount(folder_id, comments_count);
    }

    /**
     * Stores a page of server items according to its source. Any source other than the four named
     * ones goes to removeFolderItems, which replaces the children of folder_id. Exceptions from
     * any branch are printed and swallowed, so the caller cannot tell whether the write succeeded.
     */
    public void saveItemsBySource(long folder_id, String source, ArrayList<JSONItem> json_items) {
        try {
            UserInfo myself = SettingProvider.getContact(context);
            if ("own".equals(source)) {
                updateItems(folder_id, json_items);
            } else if ("trash".equals(source)) {
                removeJsonItems(json_items);
            } else if ("collab".equals(source)) {
                updateCollabItems(folder_id, json_items);
            } else if ("department".equals(source)) {
                saveFolderItems(folder_id, json_items);
            } else {
                removeFolderItems(folder_id, json_items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateItems(final long parent_id, ArrayList<JSONItem> items) {
        FileFolderService.getInstance(context).replaceOwnedItems(parent_id, items);

    }

    /**
     * Flattens the bundles in ascending key order before saving. For example, keys {2, 0, 1} give
     * the items of bundle 0, then 1, then 2, whatever order the map iterates in. Null bundles are
     * skipped. The flattened list then goes through saveItemsBySource with the same source.
     */
    public void saveBundles(long folder_id, String source, HashMap<Integer, DataTypes.FolderItemBundle> bundles) {
        ArrayList<JSONItem> items = new ArrayList<>();
        ArrayList<Integer> sort_list = new ArrayList<>();
        sort_list.addAll(bundles.keySet());
        Collections.sort(sort_list);

        for (Integer each : sort_list) {
            DataTypes.FolderItemBundle bundle = bundles.get(each);
            if (null != bundle) {
                items.addAll(bundle.items);
            }
        }
        saveItemsBySource(folder_id, source, items);
    }

    public void saveFolderItems(long department_id, ArrayList<JSONItem> json_items) {
        FileFolderService.getInstance(context).replaceDepartmentFolders(department_id, json_items);
    }

    public void setFolderFlag(long file_id, boolean isFavorite) {
        FileFolderService.getInstance(context).setFileFrequentlyUsed(file_id, isFavorite);
    }

    /**
     * Replaces the stored child folders of parent_id within one scope. Only folder entries from
     * the bundles are kept, in ascending key order, and file entries are dropped. The scope is the
     * owner enterprise when enterprise_id is positive and otherwise the user.
     */
    public void saveFolderBundles(long parent_id, HashMap<Integer, DataTypes.FolderItemBundle> bundles, long enterprise_id, long userid) {
        ArrayList<FolderItem> folders = new ArrayList<>();
        ArrayList<Integer> sort_list = new ArrayList<>();
        sort_list.addAll(bundles.keySet());
        Collections.sort(sort_list);
        for (Integer each : sort_list) {
            DataTypes.FolderItemBundle bundle = bundles.get(each);
            if (null != bundle && bundle.items != null) {
                for (JSONItem json_item : bundle.items) {
                    if (json_item.isFolder()) {
                        folders.add(json_item.convertToFolder());
                    }
                }
            }
        }

        // This scope matches the one getFolderItems uses for its root query, so a later read sees
        // exactly the rows written here.
        WhereCondition entId = enterprise_id > 0 ? new WhereCondition().equal(FolderItemTableBean.Properties.owner_enterprise_id.columnName, enterprise_id) : new WhereCondition().equal(FolderItemTableBean.Properties.user_id.columnName, userid);
        WhereCondition condition = entId.equal(FolderItemTableBean.Properties.parent_folder_id.columnName, parent_id);
        // Deleting before saving removes folders that no longer appear in the new pages. If the
        // order were reversed, the new rows would be deleted too.
        FileFolderService.getInstance(context).deleteFolders(condition);
        FileFolderService.getInstance(context).saveFolders(folders);
    }

    public void setFolderState(long folder_id, boolean collabed) {
        FileFolderService.getInstance(context).setFolderFrequentlyUsed(folder_id, collabed);
    }

    public void saveMessage(Message message) {
        try {
            MessageService.getInstance(context).insertMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Folders go to the folder shared flag and files go to the file shared flag, both through the
     * services' set*Shared calls.
     */
    public void setItemState(BaseItem item, boolean collabed) {
        if (item.isFolder()) {
            setLocalFlag(item.getId(), collabed);
        } else {
            setCollabFlag(item.getId(), collabed);
        }
    }

    public synchronized void saveDepartment(Department department) {
        try {
            DepartmentService.getInstance(context).saveDepartment(department);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any item that is not a FolderItem is saved as a FileItem, and any failure is printed and
     * swallowed.
     */
    public void saveItem(BaseItem item) {
        try {
            if (item instanceof FolderItem) {
                FileFolderService.getInstance(context).saveFolder((FolderItem) item);
            } else {
                FileFolderService.getInstance(context).saveFile((FileItem) item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Folders go to the folder frequently-used flag and everything else goes to the file
     * frequently-used flag.
     */
    public void updateItemFlag(BaseItem item, boolean isFlag) {
        if (item.isFolder()) {
            setFolderState(item.getId(), isFlag);
        } else {
            setFolderFlag(item.getId(), isFlag);
        }
    }

    public void saveFile(FileItem file_item) {
        try {
            FileFolderService.getInstance(context).saveFile(file_item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveFolder(FolderItem folder_item) {
        try {
            FileFolderService.getInstance(context).saveFolder(folder_item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the JSON entry to its stored type by isFolder, then saves it through saveFolder or
     * saveFile. Those methods catch their own errors, so the catch here covers only the
     * conversion.
     */
    public void saveJsonItem(JSONItem json_item) {
        try {
            if (json_item.isFolder()) {
                saveFolder(json_item.convertToFolder());
            } else {
                saveFile(json_item.convertToFile());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void saveUserDetail(UserDetail userDetail) {

        try {
            UserDetailService.getInstance(context).saveUserDetail(userDetail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the whole list to the service's replaceAllItems; this is the path taken for the
     * "trash" source.
     */
    public void removeJsonItems(ArrayList<JSONItem> json_items) {
        FileFolderService.getInstance(context).replaceAllItems(json_items);
    }

    /**
     * Resets and then rewrites the frequently-used set in two passes. The first pass saves every
     * item from getFrequentlyUsedItems with the flag off and its id set to 0. The second pass
     * saves the bundle items in ascending key order. Because the reset is saved first, an item
     * that stays in the new set ends up flagged, and one that left it stays cleared.
     */
    public void saveFrequentlyUsed(HashMap<Integer, DataTypes.FolderItemBundle> bundles) {
        // Clear the frequently-used flag on every stored item before saving the new ones
        ArrayList<BaseItem> mark_items = getFrequentlyUsedItems();
        ArrayList<FolderItem> folders = new ArrayList<>();
        ArrayList<FileItem> files = new ArrayList<>();
        for (BaseItem item : mark_items) {
            item.setIs_frequently_used_item(false);
            item.setFrequently_used_item_id(0);

            // Files are saved before folders in the reset pass. Items that are neither a
            // FolderItem nor a FileItem are skipped.
            if (item.isFolder() && item instanceof FolderItem) {
                folders.add((FolderItem) item);
            } else if (item instanceof FileItem) {
                files.add((FileItem) item);
            }
        }
        FileFolderService.getInstance(context).saveFiles(files);
        FileFolderService.getInstance(context).saveFolders(folders);

        ArrayList<BaseItem> items = new ArrayList<>();
        ArrayList<Integer> sort_list = new ArrayList<>();
        sort_list.addAll(bundles.keySet());
        Collections.sort(sort_list);
        for (Integer each : sort_list) {
            DataTypes.FolderItemBundle bundle = bundles.get(each);
            if (null != bundle && bundle.items != null) {
                items.addAll(bundle.getItems());
            }
        }

        // Keep the parent folder already stored for each item
        for (BaseItem item : items) {
            // When a stored copy exists, its parent id replaces the incoming one, so the item
            // stays in its current place in the folder tree. An item with no stored copy keeps the
            // parent id it arrived with.
            if (item.isFolder() && item instanceof FolderItem) {
                FolderItem replace_folder = FileFolderService.getInstance(context).getFolder(item.getId());
                if (replace_folder != null) {
                    item.setParent_folder_id(replace_folder.getParent_folder_id());
                }
                FileFolderService.getInstance(context).saveFolder((FolderItem) item);
            } else if (item instanceof FileItem) {
                FileItem replace_file = FileFolderService.getInstance(context).getFile(item.getId());
                if (replace_file != null) {
                    item.setParent_folder_id(replace_file.getParent_folder_id());
                }
                FileFolderService.getInstance(context).saveFile((FileItem) item);
            }
        }

    }

    /**
     * Replaces all messages of one type: rows of that type are deleted, then the new array is
     * inserted. If the insert throws, the deleted rows are not restored. The lock on the singleton
     * keeps two replacements on this instance from interleaving.
     */
    public synchronized void replaceMessages(Message[] messages, String type) {
        try {
            MessageService.getInstance(context).deleteByType(type);
            MessageService.getInstance(context).insertMessages(messages);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null array does nothing. Otherwise each element is deleted by id from the folder or file
     * table, chosen by isFolder.
     */
    public void deleteItems(BaseItem[] items) {
        if (items == null) {
            return;
        }
        for (BaseItem item : items) {
            if (item.isFolder()) {
                deleteFolderById(item.getId());
            } else {
                deleteFileById(item.getId());
            }
        }
    }

    /**
     * True when an offline record exists for the file id.
     */
    public synchronized boolean isOffline(long file_id) {
        LocalItem localItem = OfflineService.getInstance(context).getItemByFileId(file_id);
        return localItem != null;
    }

    /**
     * Returns true unless insertItem throws. The exception is printed rather than passed on.
     */
    public synchronized boolean addToTransmissionList(final LocalItem item) {
        boolean success = false;
        try {
            TransmissionListService.getInstance(context).insertItem(item);

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public boolean markOffline(List<Long> ids) {
        boolean success = false;
        try {
            // Copies the list into an array because the service takes Long[]; an empty list gives
            // an empty array.
            Long[] fileIds = new Long[ids.size()];
            ids.toArray(fileIds);
            success = OfflineService.getInstance(context).deleteItemsByIds(fileIds);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Returns null both when no record exists and when the lookup throws.
     */
    public LocalItem getOfflineItem(long file_id) {
        LocalItem localItem = null;
        try {
            localItem = OfflineService.getInstance(context).getItemByFileId(file_id);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return localItem;
    }

    /**
     * Builds the chain from the top-level ancestor down to the given department by inserting each
     * parent at index 0. For example, C with parent B, whose parent is A, gives [A, B, C]. The
     * loop stops when getDepartment returns null, which also happens when the lookup throws.
     */
    public ArrayList<Department> getDepartmentPath(Department department) {
        ArrayList<Department> path = new ArrayList<>();
        path.add(0, department);

        Department parent = getDepartment(department.getParent_id());

        while (parent != null) {
            path.add(0, parent);
            parent = getDepartment(parent.getParent_id());
        }
        return path;
    }

    public List<LocalItem> getTransmissionList() {
        return TransmissionListService.getInstance(context).getDownloadItems();
    }

    /**
     * Collects image files for one view. type must not be null, because switching on a null String
     * throws NullPointerException. An unrecognised type returns an empty list, and sort is used
     * only for "all".
     */
    public List<FileItem> getFilesByType(long id, String type, BaseItemSort sort) {
        List<FileItem> files = new ArrayList<>();
        switch (type) {
            case "own":
                // "own" keeps only the shared files in the folder whose preview type is "image".
                ArrayList<FileItem> local_files = FileFolderService.getInstance(context).getSharedFilesInFolder(id);
                if (local_files != null && !local_files.isEmpty()) {
                    for (FileItem file : local_files) {
                        if ("image".equals(file.getPreviewType())) {
                            files.add(file);
                        }
                    }
                }
                break;
            case "marked":
                // "marked" scans every item from getAllItems and keeps the FileItems with an
                // "image" preview. Folders are skipped, and the id argument is not used here.
                ArrayList<BaseItem> marked_items = FileFolderService.getInstance(context).getAllItems();
                if (marked_items != null && !marked_items.isEmpty()) {
                    for (BaseItem marked_item : marked_items) {
                        if (marked_item instanceof FileItem) {
                            if ("image".equals(((FileItem) marked_item).getPreviewType())) {
                                files.add((FileItem) marked_item);
                            }
                        }
                    }
                }
                break;
            case "offline":
                // "offline" takes the file of each cached record without an image check, skipping
                // records whose file is null.
                ArrayList<LocalItem> cached_items = OfflineService.getInstance(context).getCachedItems();
                if (cached_items != null && !cached_items.isEmpty()) {
                    for (LocalItem local_item : cached_items) {
                        if (local_item.getFileItem() != null)
                            files.add(local_item.getFileItem());
                    }
                }
                break;
            case "all":
                // "all" asks the service to search for images under id, then sorts the result in
                // place when a sort is given.
                files = FileFolderService.getInstance(context).searchFiles(id, "image");
                if (sort != null) {
                    Collections.sort(files, sort.comparator());
                }
                break;

        }
        return files;
    }

    public ArrayList<BaseItem> getTrashItems() {
        return FileFolderService.getInstance(context).getAllFilesAndFolders();
    }

    public ArrayList<BaseItem> getFrequentlyUsedItems() {
        return FileFolderService.getInstance(context).getAllItems();
    }

    /**
     * Despite the parameter name, the value is passed as the parent id to the service's
     * replaceItems.
     */
    public void updateCollabItems(final long enterprise_id, ArrayList<JSONItem> items) {
        FileFolderService.getInstance(context).replaceItems(enterprise_id, items);
    }

    public void setCollabFlag(long file_id, boolean isFlag) {
        FileFolderService.getInstance(context).setFileShared(file_id, isFlag);
    }

    /**
     * Splits the entries by isFolder and saves all folders before all files. Nothing is deleted
     * here, so existing rows are only added to or overwritten.
     */
    public void saveItemsByKind(ArrayList<JSONItem> json_items) {
        ArrayList<FolderItem> folders = new ArrayList<>();
        ArrayList<FileItem> files = new ArrayList<>();

        for (JSONItem item : json_items) {
            if (item.isFolder()) {
                folders.add(item.convertToFolder());
            } else {
                files.add(item.convertToFile());
            }
        }
        FileFolderService.getInstance(context).saveFolders(folders);
        FileFolderService.getInstance(context).saveFiles(files);


    }

    public synchronized void saveContacts(List<Contact> contacts) {
        try {
            UserDetailService.getInstance(context).saveContacts(contacts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean addOfflineItem(LocalItem local_item) {
        boolean success = false;
        try {
            success = OfflineService.getInstance(context).insertItem(local_item);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public FileItem getFileById(long id) {
        return FileFolderService.getInstance(context).getFile(id);
    }

    public ArrayList<Contact> getContacts() {
        return ContactService.getInstance(context).getAllContacts();
    }

    public FolderItem getFolderById(long folder_id) {
        return FileFolderService.getInstance(context).getFolder(folder_id);
    }

    /**
     * Checks the file table first and then the folder table. If an id exists in both, the file is
     * returned. If it exists in neither, the result is null.
     */
    public BaseItem getItemById(long id) {
        BaseItem item = getFileById(id);
        if (item == null)
            item = getFolderById(id);
        return item;
    }

    public synchronized void clearDepartments() {
        try {
            DepartmentService.getInstance(context).clearTable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<LocalItem> getTransmissionHistory() {
        return TransmissionListService.getInstance(context).getUploadItems();
    }

    /**
     * Treats the first department with parent id 0 as the root and ignores any others. It fills
     * the whole tree through loadChildren. Any exception, including one during the recursion,
     * gives null.
     */
    public Department getRootDepartment() {
        Department root = null;
        try {
            List<Department> departments = DepartmentService.getInstance(context).getChildDepartments(0L);
            if (departments != null && departments.size() > 0) {
                root = departments.get(0);
                if (root == null) {
                    return null;
                }
                loadChildren(root);
            }
        } catch (Exception e) {
            e.printStackTrace();
            root = null;
        }
        return root;
    }

    /**
     * Clears every store in a fixed order without catching exceptions. A failure stops the
     * remaining clears and reaches the caller.
     */
    public void clearAll() {
        FileFolderService.getInstance(context).clearAll();
        ContactService.getInstance(context).clearTable();
        MessageService.getInstance(context).clearAll();
        TransmissionListService.getInstance(context).clearAll();
        DepartmentService.getInstance(context).clearTable();
        OfflineService.getInstance(context).clearAll();
        UserDetailService.getInstance(context).clearAll();
    }

    /**
     * Deletes each contact by id and then saves the list, so the given contacts replace their
     * stored rows while other contacts remain. The counter fills the id array in list order.
     */
    public void saveContactList(ArrayList<Contact> contact_list) {
        Long[] ids = new Long[contact_list.size()];
        int count = 0;
        for (Contact contact : contact_list) {
            ids[count] = contact.getId();
            count++;

        }

        try {
            ContactService.getInstance(context).deleteContacts(ids);
            ContactService.getInstance(context).saveContacts(contact_list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when the service throws.
     */
    public boolean deleteContact(long id) {
        boolean result = false;
        try {
            ContactService.getInstance(context).deleteContact(id);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean removeOfflineItem(long id) {
        boolean result = false;
        try {
            result = OfflineService.getInstance(context).deleteItemById(id);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes the offline record for the item's file id before inserting. The result of that
     * removal is ignored, and only the insert's result is returned.
     */
    public boolean saveOfflineItem(LocalItem item) {

        boolean success = false;
        try {
            long file_id = item.getFile_id();
            removeOfflineItem(file_id);
            success = OfflineService.getInstance(context).insertItem(item);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Starts as true and becomes false only when deleteByIds throws; the exception is not printed.
     */
    public boolean deleteMessage(long id) {
        boolean result = true;
        try {
            MessageService.getInstance(context).deleteByIds(id);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public ArrayList<LocalItem> getOfflineItems() {
        return OfflineService.getInstance(context).loadAllItems();
    }

    public boolean removeOfflineFile(long id) {
        boolean result = false;
        try {
            result = OfflineService.getInstance(context).deleteLocalItem(id);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void removeFolderItems(final long folder_id, ArrayList<JSONItem> items) {
        FileFolderService.getInstance(context).replaceChildItems(folder_id, items);
    }

    public void setLocalFlag(long file_id, boolean isLocal) {
        FileFolderService.getInstance(context).setFolderShared(file_id, isLocal);
    }

    public synchronized boolean deleteDepartment(long id) {
        boolean result = true;
        try {
            DepartmentService.getInstance(context).deleteDepartments(new Long[]{id});
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public boolean isInTransmissionList(long id) {
        return TransmissionListService.getInstance(context).deleteById(id);
    }

    /**
     * Merges the contact with the same id into the stored detail. getContact returns null when no
     * contact exists or its lookup fails, and that null is passed to updateByContact. A missing
     * detail returns null without a contact lookup.
     */
    public UserDetail getUserDetail(long id) {
        UserDetail detail = null;
        try {
            detail = UserDetailService.getInstance(context).getUserDetail(id);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (detail != null) {
            detail.updateByContact(getContact(id));
        }
        return detail;
    }

    public Contact getContact(long user_id) {
        Contact contact = null;
        try {
            contact = ContactService.getInstance(context).getContact(user_id);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return contact;
    }

    public boolean deleteFileById(long file_id) {
        return FileFolderService.getInstance(context).deleteFile(file_id);
    }

    public boolean deleteFolderById(long folder_id) {
        return FileFolderService.getInstance(context).deleteFolder(folder_id);
    }

    public ArrayList<FolderItem> getOwnFolders(long parent_id) {
        return FileFolderService.getInstance(context).getFrequentFolders(parent_id);
    }

    public ArrayList<FileItem> getOwnFiles(long parent_id) {
        return FileFolderService.getInstance(context).getSharedFilesInFolder(parent_id);
    }

    public ArrayList<FolderItem> getDepartmentFolders(long parent_id) {
        return FileFolderService.getInstance(context).getDepartmentFolders(parent_id);
    }

    /**
     * The inner block has no effect on scope. The lock is the singleton's monitor, shared with the
     * other synchronized department methods.
     */
    public synchronized void saveDepartments(ArrayList<Department> departments) {
        {
            try {
                DepartmentService.getInstance(context).saveDepartments(departments);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Department getDepartment(long id) {
        Department department = null;
        try {
            department = DepartmentService.getInstance(context).getDepartment(id);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return department;
    }

    /**
     * Collects ids in list order and deletes them in one service call. Returns false when the
     * service reports failure or when anything throws, including a null list or a null entry.
     */
    public synchronized boolean deleteDepartments(ArrayList<Department> departments) {
        boolean result = false;
        try {
            Long[] ids = new Long[departments.size()];
            for (int i = 0; i < departments.size(); i++) {
                ids[i] = departments.get(i).getId();
            }
            result = DepartmentService.getInstance(context).deleteDepartments(ids);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null when the lookup throws. loadChildren treats that the same as having no
     * children.
     */
    public List<Department> getChildDepartments(long id) {
        List<Department> departments = null;
        try {
            departments = DepartmentService.getInstance(context).getChildDepartments(id);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return departments;
    }

}

/*
 * Exercises LibraryService's local store directly, with listings built from JSON by item() and
 * read back through names(). It checks that a folder's saved pages are filtered by parent and
 * sorted folders first, and that a refresh replaces a folder's children but keeps the folder's own
 * row. It also checks that offline and transfer records survive a save and read, that a personal
 * folder list drops folders missing from a refresh, and that a user detail with only an id is read
 * back.
 */
package com.cybezo.orm;

import com.alibaba.fastjson.JSON;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.LocalItem;
import com.cybezo.model.user.UserDetail;
import com.cybezo.sort.BaseItemSort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibraryServiceTest {

    private final LibraryService library = LibraryService.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void savedListingIsReadBackForItsFolderFoldersFirstInTheSortAsked() {
        HashMap<Integer, DataTypes.FolderItemBundle> pages = new HashMap<>();
        // Pages are keyed by page number and added out of order. Page 0 also holds other.txt,
        // whose parent is 8, so reading folder 7 must leave it out.
        pages.put(1, JSON.parseObject("{\"items\":[" + item(4, 7, "file", "b.txt") + "," + item(3, 7, "folder", "b") + "]}",
                DataTypes.FolderItemBundle.class));
        pages.put(0, JSON.parseObject("{\"items\":[" + item(1, 7, "file", "a.txt") + "," + item(2, 7, "folder", "a") + ","
                + item(5, 8, "file", "other.txt") + "]}", DataTypes.FolderItemBundle.class));
        library.saveBundles(7, "all", pages);

        // Folders come before files, and each group is sorted by name descending: b, a, then
        // b.txt, a.txt.
        assertEquals(Arrays.asList("b", "a", "b.txt", "a.txt"), names(library.getItemsByType(7, "all", BaseItemSort.create("name", "desc"))));
    }

    @Test
    public void aRefreshedSharedFolderKeepsItselfAndOnlyItsNewChildren() {
        HashMap<Integer, DataTypes.FolderItemBundle> pages = new HashMap<>();
        // The first save includes folder 7 itself, with parent 0, next to its two children.
        pages.put(0, JSON.parseObject("{\"items\":[" + item(7, 0, "folder", "shared") + "," + item(1, 7, "file", "a.txt") + ","
                + item(2, 7, "folder", "a") + "]}", DataTypes.FolderItemBundle.class));
        library.saveBundles(7, "all", pages);
        // put replaces page 0, so the second save, made with type collab, carries only b.txt.
        pages.put(0, JSON.parseObject("{\"items\":[" + item(4, 7, "file", "b.txt") + "]}", DataTypes.FolderItemBundle.class));
        library.saveBundles(7, "collab", pages);

        // Reading with type all returns only b.txt, so the earlier children are gone, while the
        // folder's own row can still be found by id.
        assertEquals(Arrays.asList("b.txt"), names(library.getItemsByType(7, "all", BaseItemSort.create("name", "asc"))));
        assertNotNull(library.getFolderById(7));
    }

    @Test
    public void offlineAndTransferRecordsRoundTrip() {
        FileItem file = new FileItem();
        file.setId(42L);
        file.setName("report.pdf");
        file.setFile_version_key("v1");
        LocalItem offline = new LocalItem(file);
        offline.setState(DataTypes.Transport_State.download_success.name());
        assertTrue(library.saveOfflineItem(offline));
        LocalItem stored = library.getOfflineItem(42);
        assertEquals("report.pdf", stored.getFileItem().getName());
        assertEquals("v1", stored.getFile_version_key());
        assertTrue(stored.isOfflineSuccess());
        assertTrue(library.removeOfflineItem(42));
        assertFalse(library.isOffline(42));

        // A local upload record built from a source path, target folder 7 and a name; the download
        // record below is given no state.
        LocalItem upload = new LocalItem("/sdcard/notes.txt", 7, "notes.txt");
        upload.setState(DataTypes.Transport_State.upload_success.name());
        LocalItem download = new LocalItem(file);
        library.addToTransmissionList(upload);
        library.addToTransmissionList(download);
        // The finished upload appears in the history, and the download without a state appears in
        // the pending list.
        assertEquals("notes.txt", library.getTransmissionHistory().get(0).getName());
        assertEquals("report.pdf", library.getTransmissionList().get(0).getName());
        // The stored count must equal the index held by the download record after it was added.
        assertEquals((long) download.getIndex(), library.getTransmissionCount());
    }

    @Test
    public void aPersonalUsersRefreshedFolderListDropsTheFoldersGoneFromIt() {
        HashMap<Integer, DataTypes.FolderItemBundle> pages = new HashMap<>();
        // replace inserts user_id 20 in front of the other fields. item() writes a single opening
        // brace, so exactly one field is added.
        pages.put(0, JSON.parseObject("{\"items\":[" + item(31, 9, "folder", "old").replace("{", "{\"user_id\":20,") + "]}", DataTypes.FolderItemBundle.class));
        library.saveFolderBundles(9, pages, 0, 20);
        pages.put(0, JSON.parseObject("{\"items\":[" + item(32, 9, "folder", "new").replace("{", "{\"user_id\":20,") + "]}", DataTypes.FolderItemBundle.class));
        library.saveFolderBundles(9, pages, 0, 20);
        // Saving the second list for folder 9 and user 20 removes the folder that is no longer in
        // it.
        assertEquals(Arrays.asList("new"), names(library.getFolderItems(9, 0, 20)));
    }

    @Test
    public void aStoredUserDetailWithoutDepartmentsIsReadBack() {
        UserDetail detail = new UserDetail();
        detail.setId(12L);
        library.saveUserDetail(detail);
        assertEquals(12, library.getUserDetail(12).getId());
    }

    private static String item(long id, long parent, String type, String name) {
        // Values are concatenated without escaping, so a name must not contain a quote or
        // backslash. size, modified_at and in_trash are fixed for every item.
        return "{\"id\":" + id + ",\"parent_folder_id\":" + parent + ",\"type\":\"" + type + "\",\"name\":\"" + name
                + "\",\"size\":10,\"modified_at\":100,\"in_trash\":false}";
    }

    private static List<String> names(List<BaseItem> items) {
        List<String> names = new ArrayList<>();
        for (BaseItem item : items) {
            names.add(item.getName());
        }
        return names;
    }
}

/*
 * Robolectric tests cover the Files tab of the main activity, on a fixture where the root holds
 * Docs and Sales Team, Docs holds Plans, readme.txt and logo.png, and Plans holds plan.pdf. Each
 * test drives the UI through the home fragment and its current page switcher, waits for
 * asynchronous loading, then checks both the list shown and the server copy through item. Helpers
 * wrap multi-step dialogs, and each must be called from a page where its item or action is
 * present. The last two tests check permission parsing and a filter menu directly.
 */
package com.cybezo.folderlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cybezo.MainActivity;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.folderlist.common.FileListFragment;
import com.cybezo.folderlist.common.FolderFilterDialogHolder;
import com.cybezo.folderlist.homelist.HomeFolderFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FolderItem;
import com.cybezo.sort.Sort;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static com.cybezo.testing.TestCloud.choose;
import static com.cybezo.testing.TestCloud.item;
import static com.cybezo.testing.TestCloud.later;
import static com.cybezo.testing.TestCloud.signIn;
import static com.cybezo.testing.TestCloud.toastText;
import static com.cybezo.testing.TestCloud.waitAsTimePasses;
import static com.cybezo.testing.TestCloud.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Files tab, with the rules they rest on: a name clash reported as
 * the server says, the sort order and its flip, a restore whose folder is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTabTest extends FilesTestBase {

    /**
     * Reads the count line from the current list's root view; assertions compare it with
     * R.string.file_count formatted with the expected numbers.
     */
    private String header() {
        return ((TextView) list().rootView.findViewById(R.id.tv_filecountinfo)).getText().toString();
    }

    @Test
    public void browsesFoldersWithCountBackAndPath() throws Exception {
        // At the root the header only has to end with the count text, so a prefix is allowed;
        // inside Docs it must match exactly.
        assertTrue(header().endsWith(app.getString(R.string.file_count, 2, 0)));
        open("Docs");
        waitForList(home, "Plans", "readme.txt", "logo.png");
        // Docs formats file_count with 1 and 2, matching its one folder and two files, just as the
        // root used 2 and 0.
        assertEquals(app.getString(R.string.file_count, 1, 2), header());
        open("Plans");
        waitForList(home, "plan.pdf");

        main.onBackPressed();
        // Back steps up a single level, from Plans to Docs.
        waitAsTimePasses(() -> "Docs".equals(list().getFolderItem().getName()));
        // The title opens the folder path; its first entry is the root.
        home.getCurrentSwitcher().getMenuListener().onClick(null);
        waitAsTimePasses(() -> main.getOptionDialogManager().findDialog("folder_tree") != null);
        ListView path = (ListView) main.getOptionDialogManager().findDialog("folder_tree").getChildAt(0);
        // Row 0 of the folder_tree dialog's list is the root entry.
        shadowOf(path).performItemClick(0);
        later();
        // The root is recognised by folder id 0 and by a root entry in the list, and the switcher
        // depth drops back to 1.
        waitAsTimePasses(() -> list().getFolderItem().getId() == 0 && names().contains("Sales Team"));
        assertEquals(1, home.getCurrentSwitcher().getDepth());
    }

    @Test
    public void switchesBetweenTheLists() throws Exception {
        // Page indexes are used as they stand; each wait checks the exact list that index is
        // expected to show.
        home.switchPage(7);
        waitAsTimePasses(() -> names().equals(Arrays.asList("Docs")));
        home.switchPage(9);
        waitAsTimePasses(() -> names().equals(Arrays.asList("Sales Team")));
        // Alice is invited to no colleague's folder: the collaboration list shows its blank page.
        home.switchPage(8);
        // The chain of null checks covers the moment before the new page and its view exist; a
        // blank list is recognised by its visible emptyview.
        waitAsTimePasses(() -> list() != null && list().rootView != null && list().rootView.findViewById(R.id.emptyview).getVisibility() == View.VISIBLE);
        home.switchPage(0);
        // Index 0 brings back the root listing with both entries.
        waitForList(home, "Docs", "Sales Team");
    }

    /**
     * Opens the upload menu, taps create-folder, then fills and confirms the box, found under the
     * create string tag in the switcher's child fragment manager. Returns as soon as OK is tapped,
     * so callers must wait for the server and the list themselves.
     */
    private void createFolder(String name) throws Exception {
        home.getCurrentSwitcher().showActionMenu();
        waitAsTimePasses(() -> main.getOptionDialogManager().findDialog("upload") != null);
        main.getOptionDialogManager().findDialog("upload").findViewById(R.id.upload_folder_create).performClick();
        later();
        BaseMessageBox box = (BaseMessageBox) home.getCurrentSwitcher().getChildFragmentManager().findFragmentByTag(app.getString(R.string.create));
        ((EditText) box.getView().findViewById(R.id.edit_name)).setText(name);
        box.getView().findViewById(R.id.ok_button).performClick();
    }

    @Test
    public void createsFolderOpensItsBlankPageAndReportsNameClash() throws Exception {
        createFolder("Reports");
        // The new folder must appear both on the server, under root id 0, and in the list before
        // it is opened.
        waitAsTimePasses(() -> item(app, 0, "Reports") != null && names().contains("Reports"));
        open("Reports");
        waitAsTimePasses(() -> list().rootView.findViewById(R.id.emptyview).getVisibility() == View.VISIBLE);

        main.onBackPressed();
        waitAsTimePasses(() -> list().getFolderItem().getId() == 0);
        // docs differs from the existing Docs only in case and is still rejected, and the test
        // expects the conflict text as a toast.
        createFolder("docs");
        waitAsTimePasses(() -> app.getString(R.string.exception_item_name_conflicted).equals(toastText()));
    }

    @Test
    public void createFolderBoxIsKeptWhenTheScreenTurns() throws Exception {
        // The controller is kept so the same activity can be recreated, as on a screen turn.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        home = (HomeFolderFragment) main.getSupportFragmentManager().findFragmentByTag("home_files");
        waitForList(home, "Docs");
        home.getCurrentSwitcher().showActionMenu();
        waitAsTimePasses(() -> main.getOptionDialogManager().findDialog("upload") != null);
        main.getOptionDialogManager().findDialog("upload").findViewById(R.id.upload_folder_create).performClick();
        later();

        // The screen turns with the box open.
        main = screen.recreate().get();
        // recreate yields a new activity instance, so main and home are read again; the old
        // references point at the destroyed screen.
        home = (HomeFolderFragment) main.getSupportFragmentManager().findFragmentByTag("home_files");
        waitForList(home, "Docs");
        // The create box must survive recreation and be found by the same tag in the switcher's
        // child fragment manager.
        assertNotNull(home.getCurrentSwitcher().getChildFragmentManager().findFragmentByTag(app.getString(R.string.create)));
    }

    /**
     * Same box flow as createFolder, but the box sits in the activity's fragment manager under the
     * rename tag.
     */
    private void rename(String item, String name) throws Exception {
        moreMenu(main, list(), item, R.string.rename);
        BaseMessageBox box = (BaseMessageBox) main.getSupportFragmentManager().findFragmentByTag("rename");
        ((EditText) box.getView().findViewById(R.id.edit_name)).setText(name);
        box.getView().findViewById(R.id.ok_button).performClick();
    }

    @Test
    public void renamesAndReportsNameClash() throws Exception {
        open("Docs");
        rename("readme.txt", "notes.txt");
        waitAsTimePasses(() -> item(app, DOCS, "notes.txt") != null && names().contains("notes.txt"));
        // Renaming logo.png to the name just taken triggers the clash, and logo.png must still
        // exist afterwards.
        rename("logo.png", "notes.txt");
        waitAsTimePasses(() -> app.getString(R.string.exception_item_name_conflicted).equals(toastText()));
        assertNotNull(item(app, DOCS, "logo.png"));
    }

    private FileListFragment trash() throws Exception {
        // Index 6 is opened as the trash list; the wait requires an adapter but no particular
        // content.
        home.switchPage(6);
        waitAsTimePasses(() -> list() != null && list().adapter != null);
        return list();
    }

    /** Deletes the item through its More menu and waits until it is gone from the server and the list. */
    private void delete(long folderId, String name) throws Exception {
        moreMenu(main, list(), name, R.string.delete);
        // The delete is confirmed in the pop dialog by choosing OK.
        choose(main, "pop", app.getString(R.string.ok));
        // The server and the list update separately, so both must show the item gone before the
        // helper returns.
        waitAsTimePasses(() -> item(app, folderId, name) == null && !names().contains(name));
    }

    @Test
    public void deletesToTrashThenRestoresAndEmptiesIt() throws Exception {
        open("Docs");
        delete(DOCS, "readme.txt");
        delete(DOCS, "logo.png");

        FileListFragment trash = trash();
        waitForList(home, "readme.txt", "logo.png");
        menuButton(trash, "readme.txt", R.string.restore);
        // Restore puts readme.txt back in Docs on the server and takes it off the trash list.
        waitAsTimePasses(() -> item(app, DOCS, "readme.txt") != null && !names().contains("readme.txt"));
        // Cleaning from the trash needs its own confirmation; afterwards the trash is empty and
        // logo.png is not back in Docs.
        menuButton(trash, "logo.png", R.string.cleanTrash);
        choose(main, "pop", app.getString(R.string.ok));
        waitAsTimePasses(() -> names().isEmpty());
        assertNull(item(app, DOCS, "logo.png"));
    }

    @Test
    public void restoresIntoTheRootWhenItsFolderIsGone() throws Exception {
        open("Docs");
        open("Plans");
        delete(PLANS, "plan.pdf");
        main.onBackPressed();
        // Shown again, Docs reloads from the server; Plans is deleted once that reload is in.
        waitAsTimePasses(() -> "Docs".equals(main.getActionLayoutManager().getTitle())
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "TaskGroupExecuter".equals(t.getName())));
        delete(DOCS, "Plans");

        // With Plans deleted, restoring plan.pdf must land it in the root, id 0, and the tips
        // dialog must show the message saying so.
        menuButton(trash(), "plan.pdf", R.string.restore);
        waitAsTimePasses(() -> item(app, 0, "plan.pdf") != null);
        waitAsTimePasses(() -> main.getSupportFragmentManager().findFragmentByTag("tips") != null);
        View tips = main.getSupportFragmentManager().findFragmentByTag("tips").getView();
        assertNotNull(withText(tips, app.getString(R.string.origin_folder_not_exist_save_to_root)));
    }

    @Test
    public void marksAndUnmarks() throws Exception {
        open("Docs");
        moreMenu(main, list(), "readme.txt", R.string.marked_folder);
        waitAsTimePasses(() -> app.getString(R.string.add_mark_success).equals(toastText()));
        // Index 4 is expected to list only the marked file.
        home.switchPage(4);
        waitAsTimePasses(() -> names().equals(Arrays.asList("readme.txt")));
        moreMenu(main, list(), "readme.txt", R.string.cancel_marked);
        waitAsTimePasses(() -> app.getString(R.string.cancel_mark_success).equals(toastText()));
        // The list is reloaded by hand, so the test does not count on the unmarked file vanishing
        // by itself.
        list().refreshPage(true);
        waitAsTimePasses(() -> names().isEmpty());
    }

    @Test
    public void sortsByNameAndFlipsOnTheSameChoice() throws Exception {
        open("Docs");
        list().showSortDialog();
        // The first name choice sorts ascending, logo.png before readme.txt, and the choice is
        // saved in SettingProvider.
        choose(main, "item_file_sort", app.getString(R.string.file_sort_by_name));
        waitAsTimePasses(() -> names().equals(Arrays.asList("Plans", "logo.png", "readme.txt")));
        assertEquals(Sort.Order.asc, SettingProvider.getFileListSort(app).order);
        list().showSortDialog();
        choose(main, "item_file_sort", app.getString(R.string.file_sort_by_name));
        // Choosing name again flips the order to descending: only the files swap places and Plans
        // stays first, so folders stay above files in both orders.
        waitAsTimePasses(() -> names().equals(Arrays.asList("Plans", "readme.txt", "logo.png")));
        assertEquals(Sort.Type.name, SettingProvider.getFileListSort(app).type);
        assertEquals(Sort.Order.desc, SettingProvider.getFileListSort(app).order);
    }

    @Test
    public void multiSelectDeletesFromTheBottomBar() throws Exception {
        open("Docs");
        // A long press starts multi-select mode, so the taps that follow select rows instead of
        // opening them.
        row(list(), "readme.txt").performLongClick();
        waitAsTimePasses(() -> list().adapter.isMultiSelectMode());
        row(list(), "readme.txt").performClick();
        row(list(), "logo.png").performClick();
        View bar = main.findViewById(android.R.id.content).findViewWithTag("file_select_menu");
        assertNotNull(bar);
        ((View) withText(bar, app.getString(R.string.delete)).getParent()).performClick();
        choose(main, "pop", app.getString(R.string.ok));
        waitAsTimePasses(() -> item(app, DOCS, "readme.txt") == null && item(app, DOCS, "logo.png") == null);
        waitAsTimePasses(() -> names().equals(Arrays.asList("Plans")));
        // After deleting, the adapter must have left multi-select mode.
        assertFalse(list().adapter.isMultiSelectMode());
    }

    @Test
    public void multiSelectDeletesARowScrolledOutOfView() throws Exception {
        open("Docs");
        createFolder("Week 1");
        createFolder("Week 2");
        // Five entries with fewer than five row views on screen means the list actually scrolls,
        // which this test needs.
        waitAsTimePasses(() -> names().size() == 5 && list().listView.getChildCount() < 5);
        row(list(), "Plans").performLongClick();
        waitAsTimePasses(() -> list().adapter.isMultiSelectMode());
        row(list(), "Plans").performClick();
        // Scrolled to the end, Plans has no row on screen when it is deleted.
        list().listView.setSelection(4);
        // setSelection(4) targets the last entry; the wait confirms the first visible position
        // moved past 0, where Plans sits.
        waitAsTimePasses(() -> list().listView.getFirstVisiblePosition() > 0);
        View bar = main.findViewById(android.R.id.content).findViewWithTag("file_select_menu");
        ((View) withText(bar, app.getString(R.string.delete)).getParent()).performClick();
        choose(main, "pop", app.getString(R.string.ok));
        waitAsTimePasses(() -> item(app, DOCS, "Plans") == null);
        waitAsTimePasses(() -> !names().contains("Plans"));
    }

    @Test
    public void permissionsDecideEachAction() {
        // The viewer holds only view, preview and download; the editor adds upload, delete, share,
        // edit_properties and item_restore.
        FolderItem viewer = new FolderItem(), editor = new FolderItem();
        viewer.setPermissions(new String[]{"item_view", "item_preview", "item_download"});
        editor.setPermissions(new String[]{"item_view", "item_preview", "item_download", "item_upload", "item_delete",
                "item_share", "edit_properties", "item_restore"});
        assertTrue(PermissionsManager.canDownload(viewer.parsePermissions()));
        // Every flag collected here must be false: the viewer may not upload, delete, edit, share
        // or download-and-delete, and even the editor's set does not grant permanent delete.
        for (boolean can : new boolean[]{PermissionsManager.canUpload(viewer.parsePermissions()), PermissionsManager.canDelete(viewer.parsePermissions()),
                PermissionsManager.canEdit(viewer.parsePermissions()), PermissionsManager.canShare(viewer.parsePermissions()),
                PermissionsManager.canDownloadAndDelete(viewer.parsePermissions()), PermissionsManager.canPermanentlyDelete(editor.parsePermissions())})
            assertFalse(can);
        // Download-and-delete holds for the editor, which has both download and delete, but not
        // for the viewer, which has download alone.
        assertTrue(PermissionsManager.canDownloadAndDelete(editor.parsePermissions()) && PermissionsManager.canEdit(editor.parsePermissions()));
        // The root made on the client carries no permissions: it is the user's own space.
        assertTrue(PermissionsManager.canUpload(new FolderItem().parsePermissions()));
    }

    @Test
    public void filterMenuWhoseCoactorsAreGoneIgnoresATapOnItsEmptyText() throws Exception {
        // Three external coactors cached earlier; Bob, signed in now, has none.
        SettingProvider.setCollabExternalCoactorList(app, JSON.parseArray("[{\"enterprise\":{\"id\":91,\"name\":\"A\"}},"
                + "{\"enterprise\":{\"id\":92,\"name\":\"B\"}},{\"enterprise\":{\"id\":93,\"name\":\"C\"}}]", DataTypes.ExternalCoactor.class));
        // The sign-in happens after the cache is written, so the cached coactors belong to the
        // earlier account.
        signIn(app, "bob@acme.test", "bob123");
        // The holder is built directly and its root view attached to the activity, so its views
        // can lay out and take clicks.
        View menu = new FolderFilterDialogHolder(main, app.getString(R.string.menu_all_folder), null, true, null).getRootView();
        main.addContentView(menu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // With no coactors for the new account, the company list is expected to be GONE.
        waitAsTimePasses(() -> menu.findViewById(R.id.menu_other_company_list).getVisibility() == View.GONE);
        // Tapping the tips area must leave the empty-info text unchanged.
        menu.findViewById(R.id.menu_other_company_tips_area).performClick();
        assertEquals(app.getString(R.string.menu_drop_other_department_empty_info),
                ((TextView) menu.findViewById(R.id.menu_other_company_tips)).getText().toString());
    }
}

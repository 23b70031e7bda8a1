/*
 * Robolectric tests cover the screens opened from the Files tab: the copy/move folder chooser,
 * search scope, the property, tag and version screens, the folder browser and the save-to-folder
 * chooser. Tests use the main activity, home fragment and row and menu helpers inherited from
 * FilesTestBase. Each screen is started from the main activity and picked up with openNext. openIn
 * and page steer any screen that hosts a PageSwitcher in R.id.pageContent. Outcomes are checked
 * both in the UI and on the server through item.
 */
package com.cybezo.folderlist;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.folderlist.common.FileListFragment;
import com.cybezo.folderlist.common.PageSwitcher;
import com.cybezo.folderlist.dirselector.CopyMoveSelectActivity;
import com.cybezo.folderlist.dirselector.MessageSaveItemSelectActivity;
import com.cybezo.folderlist.folderbrowser.FileBrowserActivity;
import com.cybezo.folderlist.originversion.FileOriginVersionActivity;
import com.cybezo.folderlist.tag.TagListActivity;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.search.FileSearchListFragment;
import com.cybezo.zsyp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static com.cybezo.testing.TestCloud.first;
import static com.cybezo.testing.TestCloud.item;
import static com.cybezo.testing.TestCloud.openNext;
import static com.cybezo.testing.TestCloud.waitAsTimePasses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens the Files tab opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FileScreensTest extends FilesTestBase {

    /** The folder page a screen with a page switcher in R.id.pageContent shows. */
    private static FileListFragment page(BaseActivity screen) {
        // Returns null until the screen has added its switcher, so wait conditions may call this
        // before the fragment exists.
        PageSwitcher switcher = (PageSwitcher) screen.getSupportFragmentManager().findFragmentById(R.id.pageContent);
        return switcher == null ? null : switcher.getCurrentFragment();
    }

    /**
     * Waits for the folder row, taps it, then waits until the current page is that folder and has
     * an adapter. Navigation is asynchronous, so without the second wait a following openIn could
     * look for rows on the old page.
     */
    private static void openIn(BaseActivity screen, String folder) throws Exception {
        waitAsTimePasses(() -> page(screen) != null && names(page(screen)).contains(folder));
        row(page(screen), folder).performClick();
        waitAsTimePasses(() -> folder.equals(page(screen).getFolderItem().getName()) && page(screen).adapter != null);
    }

    @Test
    public void movesAnItemIntoAnotherFolder() throws Exception {
        open("Docs");
        // The More menu entry on readme.txt launches the copy-or-move chooser that openNext then
        // picks up.
        moreMenu(main, list(), "readme.txt", R.string.copyormove);
        CopyMoveSelectActivity select = openNext(app, CopyMoveSelectActivity.class);
        // The chooser is navigated one level at a time, Docs then Plans, before the move is
        // confirmed.
        openIn(select, "Docs");
        openIn(select, "Plans");
        select.findViewById(R.id.move_button).performClick();
        // The server checks run only once the chooser is finishing, after the move.
        waitAsTimePasses(select::isFinishing);
        assertNotNull(item(app, PLANS, "readme.txt"));
        assertNull(item(app, DOCS, "readme.txt"));
        // The moved items come back under the deleted_items key; the unchecked cast holds only if
        // that extra is an ArrayList of BaseItem.
        ArrayList<BaseItem> moved = (ArrayList<BaseItem>) shadowOf(select).getResultIntent().getSerializableExtra("deleted_items");
        assertEquals("readme.txt", moved.get(0).getName());
    }

    @Test
    public void searchesAllFoldersOrTheCurrentOne() throws Exception {
        open("Docs");
        main.getActionLayoutManager().getActionView(Action.search).performClick();
        // Tapping search makes home create its search fragment; requiring an adapter ensures it is
        // ready before any text is typed.
        waitAsTimePasses(() -> home.getSearchFragment() != null && home.getSearchFragment().adapter != null);
        final FileSearchListFragment search = home.getSearchFragment();
        ((EditText) main.getActionLayoutManager().getSearchView()).setText("e");
        // With the widest scope, the query e matches a file inside Docs and a folder at the root.
        waitAsTimePasses(() -> names(search).containsAll(Arrays.asList("readme.txt", "Sales Team")));

        main.getActionLayoutManager().getSearchBar().findViewById(R.id.search_scope).performClick();
        waitAsTimePasses(() -> main.getOptionDialogManager().findDialog("file_search_spinner") != null);
        // Option 1 of the scope dialog narrows the search so that only the match inside the open
        // folder remains.
        shadowOf((ListView) main.getOptionDialogManager().findDialog("file_search_spinner").getChildAt(0)).performItemClick(1);
        waitAsTimePasses(() -> names(search).equals(Arrays.asList("readme.txt")));
    }

    @Test
    public void showsPropertiesTagsAndVersions() throws Exception {
        open("Docs");
        moreMenu(main, list(), "readme.txt", R.string.property);
        waitAsTimePasses(() -> main.getSupportFragmentManager().findFragmentByTag("property") != null);
        // The property panel shows the owner as one line built from the owner label, a colon, a
        // space and the name, so the expected text is put together the same way.
        String property = app.getString(R.string.owner) + app.getString(R.string.colon) + " Alice";
        assertNotNull(withLine(main.getSupportFragmentManager().findFragmentByTag("property").getView(), property));

        // Kept from the row so that the same item can be passed to the version screen below.
        FileItem readme = (FileItem) row(list(), "readme.txt").getItem();
        moreMenu(main, list(), "readme.txt", R.string.label);
        TagListActivity tags = openNext(app, TagListActivity.class);
        // The tag screen's ViewSwitcher is expected to show its second child for this file.
        assertEquals(1, ((ViewSwitcher) tags.findViewById(R.id.switcher)).getDisplayedChild());

        CybezoRedirector.startFileOriginVersion(main, readme);
        FileOriginVersionActivity versions = openNext(app, FileOriginVersionActivity.class);
        // The version list must reach exactly one row.
        waitAsTimePasses(() -> ((ListView) versions.findViewById(R.id.origin_list)).getCount() == 1);
    }

    @Test
    public void browsesAFolderAndSavesAnItemIntoAnother() throws Exception {
        // Read from the root list before any folder is opened, so the row is found there.
        FolderItem docs = (FolderItem) row(list(), "Docs").getItem();
        CybezoRedirector.startFileBrowser(main, docs, true);
        FileBrowserActivity browser = openNext(app, FileBrowserActivity.class);
        openIn(browser, "Plans");
        waitAsTimePasses(() -> names(page(browser)).contains("plan.pdf"));
        browser.onBackPressed();
        // Back in the browser is expected to step from Plans up to Docs rather than close the
        // screen.
        waitAsTimePasses(() -> "Docs".equals(page(browser).getFolderItem().getName()));

        open("Docs");
        CybezoRedirector.startMessageSaveItemSelect(main, row(list(), "logo.png").getItem());
        MessageSaveItemSelectActivity save = openNext(app, MessageSaveItemSelectActivity.class);
        openIn(save, "Docs");
        openIn(save, "Plans");
        // Copy leaves the original in Docs, unlike the move test, which the two server checks
        // confirm.
        save.findViewById(R.id.copy_button).performClick();
        waitAsTimePasses(() -> item(app, PLANS, "logo.png") != null);
        assertNotNull(item(app, DOCS, "logo.png"));
        waitAsTimePasses(save::isFinishing);
    }

    /** The text view one of whose lines is that text. */
    private static TextView withLine(View view, String line) {
        // Each TextView's text is split on newlines and compared line by line, so a view whose
        // text holds this line among others matches, while a partial line does not.
        return (TextView) first(view, v -> v instanceof TextView && Arrays.asList(((TextView) v).getText().toString().split("\n")).contains(line));
    }
}

package com.cybezo.folderlist;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.MainActivity;
import com.cybezo.folderlist.common.FileListFragment;
import com.cybezo.folderlist.filemenuibar.FileItemMenuBar;
import com.cybezo.folderlist.homelist.HomeFolderFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.BaseItem;
import com.cybezo.testing.TestCloud;
import com.cybezo.zsyp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.cybezo.testing.TestCloud.choose;
import static com.cybezo.testing.TestCloud.waitAsTimePasses;
import static com.cybezo.testing.TestCloud.withText;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alice signed in against a fresh stub server, on the Files tab of the home screen.
 */
abstract class FilesTestBase {
    /**
     * Server ids of the Docs folder and of Plans inside it on the stub server.
     */
    static final long DOCS = 301, PLANS = 302;
    @Rule
    public final TestCloud cloud = new TestCloud("alice@acme.test", "alice123");
    /**
     * Field initialisers run in order, so cloud must be declared above this line.
     */
    final Application app = cloud.app;
    MainActivity main;
    HomeFolderFragment home;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = (HomeFolderFragment) main.getSupportFragmentManager().findFragmentByTag("home_files");
        // The root is loaded once it lists Docs.
        waitForList(home, "Docs");
    }

    @After
    public void tearDown() {
        // Row animations end before the looper is cleared, or the animation handler waits forever.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    FileListFragment list() {
        return home.getCurrentSwitcher().getCurrentFragment();
    }

    /**
     * Returns an empty list while the page or its adapter is missing, so waits can call it before
     * loading ends. Entries that are not BaseItem are skipped.
     */
    static List<String> names(FileListFragment list) {
        List<String> names = new ArrayList<>();
        if (list != null && list.adapter != null)
            for (Object item : list.adapter.getItems())
                if (item instanceof BaseItem)
                    names.add(((BaseItem) item).getName());
        return names;
    }

    List<String> names() {
        return names(list());
    }

    void waitForList(final HomeFolderFragment home, final String... expected) throws Exception {
        // Only presence is checked. Other names may be listed too, and order is ignored.
        waitAsTimePasses(() -> home.getCurrentSwitcher() != null && names(home.getCurrentSwitcher().getCurrentFragment()).containsAll(java.util.Arrays.asList(expected)));
    }

    /** The row on screen that shows the item of that name. */
    static FileItemMenuBar row(final FileListFragment list, final String name) throws Exception {
        // A one-element array, so the polled lambda can hand the row out.
        final FileItemMenuBar[] row = new FileItemMenuBar[1];
        waitAsTimePasses(() -> {
            ListView rows = list.listView;
            // Only rows currently laid out as children are searched, so an item off screen is
            // never found.
            for (int i = 0; i < rows.getChildCount(); i++) {
                FileItemMenuBar bar = (FileItemMenuBar) rows.getChildAt(i);
                if (bar.getItem() != null && name.equals(bar.getItem().getName()))
                    row[0] = bar;
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Taps a folder's row and waits for its page, loaded from the server (the count row replaces "Refreshing"). */
    void open(String name) throws Exception {
        row(list(), name).performClick();
        // While loading, the count row starts with the "Refreshing" text, and the page is not
        // ready yet.
        waitAsTimePasses(() -> name.equals(list().getFolderItem().getName()) && list().adapter != null && !((TextView) list().rootView
                .findViewById(R.id.tv_filecountinfo)).getText().toString().startsWith(app.getString(R.string.refreshing_file_list)));
    }

    /** Opens the row's menu bar and taps its button of that text. */
    void menuButton(FileListFragment list, String item, int button) throws Exception {
        FileItemMenuBar row = row(list, item);
        // The row's menu bar has to be opened before its buttons can be tapped.
        row.toggleMenu();
        ((View) withText(row, app.getString(button)).getParent()).performClick();
    }

    /** Taps "More" in the row's menu bar and picks the entry of that text. */
    void moreMenu(BaseActivity activity, FileListFragment list, String item, int entry) throws Exception {
        menuButton(list, item, R.string.more);
        choose(activity, "item_more", app.getString(entry));
    }
}

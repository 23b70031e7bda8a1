package com.cybezo.folderlist;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.MainActivity;
import com.cybezo.folderlist.common.FileListFragment;
import com.cybezo.folderlist.filemenuibar.FileItemMenuBar;
import com.cybezo.folderlist.homelist.HomeFolderFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.JSONItem;
import com.cybezo.network.NetworkManager;
import com.cybezo.testing.TestCloud;
import com.cybezo.zsyp.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Alice signed in against a fresh stub server, on the Files tab of the home screen.
 */
abstract class FilesTestBase {
    static final long DOCS = 301, PLANS = 302;
    Application app;
    StubServer server;
    MainActivity main;
    HomeFolderFragment home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestCloud.start(app);
        TestCloud.signIn(app, "alice@acme.test", "alice123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = (HomeFolderFragment) main.getSupportFragmentManager().findFragmentByTag("home_files");
        waitForList(home, "Docs");
    }

    @After
    public void tearDown() {
        // Row animations end before the looper is cleared, or the animation handler waits forever.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        server.stop();
    }

    FileListFragment list() {
        return home.getCurrentSwitcher().getCurrentFragment();
    }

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
        waitFor(() -> home.getCurrentSwitcher() != null && names(home.getCurrentSwitcher().getCurrentFragment()).containsAll(java.util.Arrays.asList(expected)));
    }

    /** The row on screen that shows the item of that name. */
    static FileItemMenuBar row(final FileListFragment list, final String name) throws Exception {
        final FileItemMenuBar[] row = new FileItemMenuBar[1];
        waitFor(() -> {
            ListView rows = list.listView;
            for (int i = 0; i < rows.getChildCount(); i++) {
                FileItemMenuBar bar = (FileItemMenuBar) rows.getChildAt(i);
                if (bar.getItem() != null && name.equals(bar.getItem().getName()))
                    row[0] = bar;
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Taps a folder's row and waits for its page. */
    void open(String name) throws Exception {
        row(list(), name).performClick();
        waitFor(() -> name.equals(list().getFolderItem().getName()) && list().adapter != null);
    }

    /** Opens the row's menu bar and taps its button of that text. */
    void menuButton(FileListFragment list, String item, int button) throws Exception {
        FileItemMenuBar row = row(list, item);
        row.toggleMenu();
        ((View) withText(row, app.getString(button)).getParent()).performClick();
    }

    /** Taps "More" in the row's menu bar and picks the entry of that text. */
    void moreMenu(BaseActivity activity, FileListFragment list, String item, int entry) throws Exception {
        menuButton(list, item, R.string.more);
        choose(activity, "item_more", app.getString(entry));
    }

    /** Taps the entry of that text in the option dialog shown under the tag. */
    static void choose(BaseActivity activity, String tag, String text) throws Exception {
        waitFor(() -> activity.getOptionDialogManager().findDialog(tag) != null);
        withText(activity.getOptionDialogManager().findDialog(tag), text).performClick();
        later();
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Lets the short delays the menus wait for pass. */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * TestCloud.waitFor with the clock moving on, so the list's row animations end (10 s at most).
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** The text of the last message toast. */
    static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.mbMessage)).getText().toString();
    }

    /** The item of that name in the folder on the server, or null. */
    JSONItem serverItem(long folderId, String name) {
        for (JSONItem item : NetworkManager.initInstance(app).getFolderItems(folderId, "all", 0, 100, e -> true).items)
            if (name.equals(item.name))
                return item;
        return null;
    }
}

/*
 * Base for the transfer-list tests: a TestCloud rule signs Alice in with storage, setUp makes
 * Wi-Fi the active network, and tearDown calls TransportManagerNew.destroy. The helpers write
 * local files of a chosen size, step the main looper's clock, fetch a file's info from the stub
 * server, open TransportListActivityNew and wait for one tab's list to load, and find a row by its
 * item name.
 */
package com.cybezo.transfer;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.LocalItem;
import com.cybezo.network.NetworkManager;
import com.cybezo.testing.TestCloud;
import com.cybezo.zsyp.R;
import com.renvanix.TransportManagerNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Alice signed in against a fresh stub server, storage mounted, on Wi-Fi or mobile data.
 */
abstract class TransferTestBase {
    static final long DOCS = 301;
    @Rule
    public final TestCloud cloud = new TestCloud("alice@acme.test", "alice123").withStorage();
    final Application app = cloud.app;
    TransportListActivityNew screen;

    @Before
    public void setUp() throws Exception {
        // Each test starts on Wi-Fi; a test can call network again with another type to switch to
        // mobile data.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        TransportManagerNew.destroy();
    }

    void network(int type) {
        // The shadow ConnectivityManager then reports a connected, available network of the given
        // type, with subtype 0, as the active one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static File file(String name, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes size bytes cycling through the letters a to z, so for example size 30 gives
            // the alphabet followed by "abcd"; size 0 leaves an empty file.
            for (int i = 0; i < size; i++) out.write('a' + i % 26);
        }
        return file;
    }

    /** Lets delayed posts on the main thread run. */
    static void advance() {
        // Moves the paused main looper's clock ahead two seconds, so posts delayed by up to that
        // long run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    FileItem serverFile(long id) {
        return NetworkManager.initInstance(app).getFileInfo(id, e -> true).convertToFile();
    }

    /** Opens the transfer list and returns the rows of one tab once they are loaded. */
    ListView transferRows(Class<? extends Fragment> tab) throws Exception {
        screen = Robolectric.buildActivity(TransportListActivityNew.class).setup().get();
        ListView rows = null;
        // The fragments are searched for the one of the requested tab class, and its list view is
        // taken from its layout.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f))
                rows = (ListView) f.getView().findViewById(R.id.xListView);
        final ListView list = rows;
        // Waits until the adapter is set and every item has a row view, so rows can be clicked or
        // read by position.
        TestCloud.waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getCount());
        return list;
    }

    /**
     * Gives the list position of the item with that name, comparing against each LocalItem's
     * getName, and fails the test with an AssertionError when none matches.
     */
    static int row(ListView rows, String name) {
        for (int i = 0; i < rows.getCount(); i++)
            if (name.equals(((LocalItem) rows.getItemAtPosition(i)).getName()))
                return i;
        throw new AssertionError(name + " not listed");
    }
}

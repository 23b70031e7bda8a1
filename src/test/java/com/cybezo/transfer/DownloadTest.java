/*
 * Drives the download side of the transfer module end to end under Robolectric, against the test
 * cloud: keeping a file offline encrypted, the offline and transfer lists, exporting an original
 * to another app, the no-network tip, cancelling midway and saving an image to the gallery. Each
 * test gets its server files through the base class helpers and triggers the app's own entry
 * point, which is a helper call, an activity intent or the download manager. It then polls with
 * TestCloud.waitFor or advances the looper until the background work lands. Assertions go through
 * the getInstance singletons (LibraryService, FileDownloadManager) rather than through local
 * state.
 */
package com.cybezo.transfer;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.MainActivity;
import com.cybezo.conceal.ConcealUtils;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.folderlist.filemenuibar.business.ImageSaveToPhoto;
import com.cybezo.folderlist.filemenuibar.business.ItemOperatorHelper;
import com.cybezo.folderlist.filemenuibar.business.SimpleItemOperatorCallback;
import com.cybezo.folderlist.homelist.HomeFolderFragment;
import com.cybezo.model.item.FileItem;
import com.cybezo.orm.LibraryService;
import com.cybezo.preview.exportfile.FileDownloadActivity;
import com.cybezo.preview.exportfile.FileDownloadManager;
import com.cybezo.testing.TestCloud;
import com.cybezo.transfer.fragment.OfflineFragment;
import com.cybezo.zsyp.R;
import com.renvanix.TransportManagerNew;
import com.serverconfig.ServiceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import static com.cybezo.testing.TestCloud.item;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A file kept offline (encrypted) and cancelled, the original downloaded and handed
 * to another app, an image saved to the album; a download cancelled midway leaves no file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends TransferTestBase {

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), ISO_8859_1);
    }

    @Test
    public void keepsAFileOfflineEncryptedAndCancelsIt() throws Exception {
        // Toggling the offline flag starts background work, so the test polls the library until
        // item 402 is marked offline before it reads the stored path.
        FileItem plan = serverFile(402);
        ItemOperatorHelper.toggleOfflineCache(app, plan);
        TestCloud.waitFor(() -> LibraryService.getInstance(app).isOffline(402));
        File stored = new File(LibraryService.getInstance(app).getOfflineItem(402).getPath());
        // The stored copy must not begin with the plain PDF header, which shows it is written
        // encrypted, while decrypting it with the item's file version key must give that header
        // back.
        assertFalse(read(stored).startsWith("%PDF"));
        assertTrue(new String(ConcealUtils.readDecryptedFile(app, stored.getPath(), plan.getFile_version_key()), ISO_8859_1).startsWith("%PDF"));

        FileItem logo = serverFile(403);
        ItemOperatorHelper.toggleOfflineCache(app, logo);
        TestCloud.waitFor(() -> LibraryService.getInstance(app).isOffline(403));
        // The Offline files list shows both at once, with their own sizes, and keeps them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFolderFragment home = (HomeFolderFragment) main.getSupportFragmentManager().findFragmentByTag("home_files");
        // switchPage(5) is what brings up that list; its fragment appears asynchronously, so the
        // wait checks both that it exists and that both rows are laid out.
        home.switchPage(5);
        TestCloud.waitAsTimePasses(() -> home.getCurrentSwitcher().getCurrentFragment() != null
                && home.getCurrentSwitcher().getCurrentFragment().listView.getChildCount() == 2);
        // A short real sleep and a looper advance let any late refresh run, so the count checked
        // next is the settled one.
        Thread.sleep(500);
        advance();
        ListView offline = home.getCurrentSwitcher().getCurrentFragment().listView;
        assertEquals(2, offline.getChildCount());
        assertNotNull(TestCloud.withText(offline, "578 B"));
        assertNotNull(TestCloud.withText(offline, "79 B"));

        // The transfer screen's offline tab must also list plan.pdf, with its textState reading
        // the completed string.
        ListView rows = transferRows(OfflineFragment.class);
        TextView state = (TextView) rows.getChildAt(row(rows, "plan.pdf")).findViewById(R.id.textState);
        assertEquals(app.getString(R.string.be_completed), state.getText().toString());

        // A one-element array lets the anonymous callback set a flag that the waitFor lambda can
        // read, since captured locals must be effectively final.
        final boolean[] cleared = new boolean[1];
        ItemOperatorHelper.clearOfflineCache(app, plan, new SimpleItemOperatorCallback() {
            @Override
            public boolean onSuccess(Object data) {
                // Only a Boolean TRUE result counts as cleared; the assignment's value is also
                // what the callback returns.
                return cleared[0] = Boolean.TRUE.equals(data);
            }
        });
        TestCloud.waitFor(() -> cleared[0]);
        assertFalse(LibraryService.getInstance(app).isOffline(402));
        // Clearing must both drop the library record and delete the encrypted file found earlier.
        assertFalse(stored.exists());
    }

    @Test
    public void downloadsTheOriginalAndOpensItInAnotherApp() throws Exception {
        // The activity reads the file to export from the ItemInfo extra; the two advances let the
        // download finish and the follow-up open step post its intent.
        Intent intent = new Intent(app, FileDownloadActivity.class).putExtra("ItemInfo", serverFile(401));
        Robolectric.buildActivity(FileDownloadActivity.class, intent).setup();
        advance();
        advance();
        // The intent must carry a content URI with read permission granted, not a raw file path,
        // along with the item's MIME type.
        Intent view = TestCloud.nextStartedActivity(app);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("text/plain", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The exported copy lands in the download directory under its own name, with the server's
        // bytes unchanged.
        assertEquals("Hello from the stand-in server.\n", read(new File(CybezoFileCache.getDownloadDir(), "readme.txt")));
    }

    @Test
    public void aConnectionLostOnAWifiOnlyDeviceShowsTheNoNetworkTip() throws Exception {
        // A wifi-only device has no mobile network info at all.
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The activity must still reach the tip with this mobile entry null when it checks
        // connectivity.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Intent intent = new Intent(app, FileDownloadActivity.class).putExtra("ItemInfo", serverFile(401));
        FileDownloadActivity download = Robolectric.buildActivity(FileDownloadActivity.class, intent).setup().get();
        // The active network is swapped for a disconnected wifi one before the broadcast, so a
        // receiver querying the manager sees no connection.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The broadcast with EXTRA_NO_CONNECTIVITY set triggers the check; advance runs the
        // receiver and the fragment commit that adds the no_network-tips fragment.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        advance();
        assertNotNull(download.getSupportFragmentManager().findFragmentByTag("no_network-tips"));
    }

    @Test
    public void aDownloadCancelledMidwayLeavesNoFile() throws Exception {
        // A 200000-byte file is uploaded first so the download is large enough to report progress
        // before it ends.
        TransportManagerNew.getInstance(app).addUploadTask(file("big.bin", 200000).getPath(), DOCS);
        TestCloud.waitFor(() -> item(app, DOCS, "big.bin") != null);
        // The URL is the configured prefix plus the uploaded item's id; the same string is the key
        // passed to cancel and isDownloading.
        final String url = ServiceConfig.getDownloadUrlPrefix() + "/" + item(app, DOCS, "big.bin").id;
        final boolean[] canceled = new boolean[1];
        FileDownloadManager.getInstance().download(app, url, CybezoFileCache.getDownloadDir(), "big.bin", new FileDownloadManager.DownloadListener() {
            @Override
            public void onProgress(long total, long current) {
                // Cancelling from inside the progress callback stops the transfer after some bytes
                // have arrived, which is the midway case under test.
                FileDownloadManager.getInstance().cancel(url);
            }

            @Override
            public void onFailed(Exception e) {
            }

            @Override
            public void onCompleted(String path) {
            }

            @Override
            public void onCanceled() {
                canceled[0] = true;
            }
        });
        // Once onCanceled has run, the partial file must be gone and the manager must no longer
        // track the URL.
        TestCloud.waitFor(() -> canceled[0]);
        assertFalse(new File(CybezoFileCache.getDownloadDir(), "big.bin").exists());
        assertFalse(FileDownloadManager.getInstance().isDownloading(url));
    }

    @Test
    public void savesAnImageToThePhotoAlbum() throws Exception {
        final FileItem logo = serverFile(403);
        // The activity also receives window focus after setup, as it would on screen, before the
        // saved file is awaited.
        Robolectric.buildActivity(ImageSaveToPhoto.class, new Intent(app, ImageSaveToPhoto.class).putExtra("ItemInfo", logo))
                .setup().windowFocusChanged(true);
        final File saved = new File(CybezoFileCache.getSecondaryDir(), "logo.png");
        // Polling until the length equals the item's size waits for the file to be fully written,
        // not merely created; the header check then confirms PNG bytes.
        TestCloud.waitFor(() -> saved.length() == logo.getSize());
        assertTrue(read(saved).startsWith("\u0089PNG"));
        // The media scan is what puts the saved picture into the gallery.
        TestCloud.waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
    }
}

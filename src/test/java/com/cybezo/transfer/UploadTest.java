/*
 * Exercises uploading: files chosen in the file picker or the image grid go into DOCS through
 * TransportManagerNew, and the upload tab of the transfer screen shows, retries and cancels their
 * rows. Uploads run in the background through UploadQueueManager, whose queue and active count are
 * reached through static calls. Each test therefore waits for the active count to fall to zero
 * before it asserts. Gallery is a content provider that serves one image path to the picker. The
 * last test drives the queue directly to check its order and removal by index.
 */
package com.cybezo.transfer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.filepicker.FilePickerActivity;
import com.cybezo.imagechoose.ImageSelectedActivity;
import com.cybezo.model.DataTypes.Transport_State;
import com.cybezo.model.item.LocalItem;
import com.cybezo.testing.TestCloud;
import com.cybezo.transfer.fragment.UploadFragment;
import com.cybezo.zsyp.R;
import com.renvanix.TransportManagerNew;
import com.renvanix.upload.UploadQueueManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static com.cybezo.testing.TestCloud.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picked files go up into the folder; the transfer list shows the rows, retries a
 * failed one (not over mobile data while uploads are Wi-Fi only) and cancels one.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest extends TransferTestBase {

    @Test
    public void uploadsPickedFileIntoTheFolder() throws Exception {
        // The file is created before the picker opens so it appears in the listing.
        file("notes.txt", 3000);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class).setup().get();
        ListView files = (ListView) picker.findViewById(R.id.listView);
        // Rows are found by comparing each item with the name, so the click works wherever
        // notes.txt sorts.
        for (int i = 0; i < files.getCount(); i++)
            if ("notes.txt".equals(files.getItemAtPosition(i)))
                shadowOf(files).performItemClick(i);
        picker.findViewById(R.id.actionbar_text_button).performClick();
        // The chosen paths come back in the nononsense.intent.PATHS extra.
        ArrayList<String> paths = shadowOf(picker).getResultIntent().getStringArrayListExtra("nononsense.intent.PATHS");

        // What the folder page does with the picker's result.
        TransportManagerNew.getInstance(app).addUploadTasks(paths, DOCS);
        // Waits for both the server item and an idle queue, so size and row state are read only
        // after the upload has fully ended.
        TestCloud.waitFor(() -> item(app, DOCS, "notes.txt") != null && UploadQueueManager.getActiveCount() == 0);
        assertEquals(3000, (long) item(app, DOCS, "notes.txt").size);

        ListView rows = transferRows(UploadFragment.class);
        TextView state = (TextView) rows.getChildAt(row(rows, "notes.txt")).findViewById(R.id.textState);
        assertEquals(app.getString(R.string.be_completed), state.getText().toString());
    }

    /** Stands in for the media store with one image. */
    public static class Gallery extends ContentProvider {
        /**
         * The path returned by every query; set before the provider is registered.
         */
        static String image;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes whatever projection the caller asks for and fills only its first
            // column with the path.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{image});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void picksImagesFromTheGallery() throws Exception {
        Gallery.image = file("pic.png", 10).getPath();
        // Registered under MediaStore's authority so the activity's media queries reach this
        // provider.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ImageSelectedActivity picker = Robolectric.buildActivity(ImageSelectedActivity.class).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.image_grid);
        grid.getChildAt(0).findViewById(R.id.id_item_image).performClick();
        // One tap must set the title to the selected count of one before confirming.
        assertEquals(app.getString(R.string.selected_images_count, 1), picker.getActionLayoutManager().getTitle());
        picker.findViewById(R.id.actionbar_text_button).performClick();
        // The result must hold exactly the provider's path under SelectedImages.
        assertEquals(Arrays.asList(Gallery.image), shadowOf(picker).getResultIntent().getStringArrayListExtra("SelectedImages"));
    }

    @Test
    public void retriesAFailedRowOnlyOverWifiWhenWifiOnlyAndCancelsOne() throws Exception {
        // While the expired flag is set both uploads fail, leaving two faulted rows queued and
        // none running; the flag is then cleared so a retry can succeed.
        cloud.server.setEnterpriseExpired("Acme", true);
        TransportManagerNew.getInstance(app).addUploadTask(file("later.txt", 100).getPath(), DOCS);
        TransportManagerNew.getInstance(app).addUploadTask(file("never.txt", 100).getPath(), DOCS);
        TestCloud.waitFor(() -> UploadQueueManager.getQueue().size() == 2 && UploadQueueManager.getActiveCount() == 0);
        cloud.server.setEnterpriseExpired("Acme", false);
        assertEquals(2, TransportManagerNew.getTotalTaskCount());
        ListView rows = transferRows(UploadFragment.class);

        // On mobile data with uploads set Wi-Fi only, clicking the failed row shows the wifyonly
        // dialog and leaves the row in upload_fault.
        network(ConnectivityManager.TYPE_MOBILE);
        int later = row(rows, "later.txt");
        shadowOf(rows).performItemClick(later);
        TestCloud.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("wifyonly") != null);
        assertEquals(Transport_State.upload_fault.name(), ((LocalItem) rows.getItemAtPosition(later)).getState());

        // Over Wi-Fi the same click retries the row, and the upload now succeeds.
        network(ConnectivityManager.TYPE_WIFI);
        shadowOf(rows).performItemClick(later);
        TestCloud.waitFor(() -> item(app, DOCS, "later.txt") != null && UploadQueueManager.getActiveCount() == 0);

        LocalItem never = (LocalItem) rows.getItemAtPosition(row(rows, "never.txt"));
        // Cancelling never.txt removes it from the queue without uploading it, which brings the
        // total task count to zero.
        rows.getChildAt(row(rows, "never.txt")).findViewById(R.id.cancelButton).performClick();
        assertTrue(!UploadQueueManager.containsItem(never));
        assertNull(item(app, DOCS, "never.txt"));
        assertEquals(0, TransportManagerNew.getTotalTaskCount());
    }

    @Test
    public void queueTakesTheOldestWaitingItemAndRemovesById() throws Exception {
        // Both items are added as waiting, a before b.
        LocalItem first = new LocalItem(file("a.txt", 1).getPath(), DOCS, "a.txt");
        LocalItem second = new LocalItem(file("b.txt", 1).getPath(), DOCS, "b.txt");
        for (LocalItem item : new LocalItem[]{first, second}) {
            item.setState(Transport_State.upload_waitting.name());
            UploadQueueManager.addItem(app, item);
        }
        final ArrayList<LocalItem> removed = new ArrayList<>();
        UploadQueueManager.addItemRemovedListener(removed::add);
        // takeWaitingItem hands out the oldest waiting item first, and null once none remain.
        assertSame(first, UploadQueueManager.takeWaitingItem());
        assertSame(second, UploadQueueManager.takeWaitingItem());
        assertNull(UploadQueueManager.takeWaitingItem());
        // Removing by the first item's index notifies the listener once with that same object and
        // leaves the second item findable.
        UploadQueueManager.removeItemById(first.getIndex());
        assertEquals(1, removed.size());
        assertSame(first, removed.get(0));
        assertNotNull(UploadQueueManager.findItemByIndex(second.getIndex()));
        assertNull(UploadQueueManager.findItemByIndex(first.getIndex()));
    }
}

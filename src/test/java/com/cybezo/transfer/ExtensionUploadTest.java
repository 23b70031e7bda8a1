/*
 * Covers sharing a file in from another app. A SEND intent enters through the splash screen and
 * reaches the extension upload screen, where the file is renamed and a destination is picked, and
 * the upload then lands in that folder. ExtersionHostoryProvider records picked destinations, and
 * one test checks its ordering after a removal. NoGrant is a provider whose query always throws
 * SecurityException; it shows that an unreadable shared URI makes the screen finish.
 */
package com.cybezo.transfer;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.cybezo.MainActivity;
import com.cybezo.SplashPageActivity;
import com.cybezo.dialog.ExtersionRenameDialog;
import com.cybezo.extension.ExternsionUploadActivity;
import com.cybezo.extension.ExtersionHostoryProvider;
import com.cybezo.model.item.FolderItem;
import com.cybezo.network.NetworkManager;
import com.cybezo.testing.TestCloud;
import com.cybezo.zsyp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static com.cybezo.testing.TestCloud.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A file shared in from another app is renamed, uploaded into the folder picked for it, and
 * the folder is kept in the history of destinations.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionUploadTest extends TransferTestBase {

    @Test
    public void uploadsASharedFileRenamedIntoTheChosenFolder() throws Exception {
        // The shared stream is a file URI to a 500-byte JPEG made by the base helper.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file("photo.jpg", 500)));
        Robolectric.buildActivity(SplashPageActivity.class, send).setup();
        // The splash activity forwards the share to the upload screen, which the test takes as the
        // next started activity.
        ExternsionUploadActivity screen = TestCloud.openNext(app, ExternsionUploadActivity.class);

        screen.findViewById(R.id.rename).performClick();
        TestCloud.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("rename") != null);
        ExtersionRenameDialog rename = (ExtersionRenameDialog) screen.getSupportFragmentManager().findFragmentByTag("rename");
        // The rename dialog is pre-filled without the extension, and the .jpg extension is kept
        // when holiday is entered.
        assertEquals("photo", rename.getEditText().getText().toString());
        rename.getEditText().setText("holiday");
        rename.getView().findViewById(R.id.ok_button).performClick();

        // The destination picker answers with Docs.
        screen.findViewById(R.id.lin_selected_other_folder).performClick();
        // The picker's answer is faked: Docs is fetched from the server and returned with a
        // one-element path as ItemLists, under the extras the screen reads back.
        FolderItem docs = NetworkManager.initInstance(app).getFolderInfo(DOCS, e -> true).convertToFolder();
        ArrayList<FolderItem> path = new ArrayList<>();
        path.add(docs);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("ItemInfo", docs).putExtra("ItemLists", path));

        // The action bar button starts the upload and returns to MainActivity; the file must
        // appear as holiday.jpg and never under its old name.
        screen.findViewById(R.id.actionbar_text_button).performClick();
        TestCloud.nextStarted(app, MainActivity.class);
        TestCloud.waitFor(() -> item(app, DOCS, "holiday.jpg") != null);
        assertNull(item(app, DOCS, "photo.jpg"));
        // The chosen destination is recorded in the history, checked here at index 1.
        assertEquals(DOCS, (long) ExtersionHostoryProvider.loadHistory(app).get(1).getId());
    }

    @Test
    public void historyKeepsItsOrderWhenAFolderIsRemoved() {
        // Three folders with ids 1, 2 and 3 are saved in that order.
        for (long id = 1; id <= 3; id++) {
            FolderItem folder = new FolderItem();
            folder.setId(id);
            folder.setName("f" + id);
            ExtersionHostoryProvider.saveToHistory(app, folder);
        }
        // After one of the three is removed, three entries remain and ids 3 then 1 follow index 0,
        // so newer folders stay ahead of older ones.
        ExtersionHostoryProvider.removeFromHistory(app, 2);
        ArrayList<FolderItem> history = ExtersionHostoryProvider.loadHistory(app);
        assertEquals(3, history.size());
        assertEquals(3L, (long) history.get(1).getId());
        assertEquals(1L, (long) history.get(2).getId());
    }

    /** A provider that has not granted this app read access. */
    public static class NoGrant extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query fails the way it would for a URI the app holds no grant for.
            throw new SecurityException("no read grant");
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
    public void aSharedFileThatCannotBeReadClosesTheScreen() {
        // Registers NoGrant under the shared URI's authority so that resolving it reaches the
        // throwing query.
        Robolectric.setupContentProvider(NoGrant.class, "com.example.nogrant");
        Intent share = new Intent(app, ExternsionUploadActivity.class)
                .putExtra("share_single_uri", Uri.parse("content://com.example.nogrant/photo.jpg"));
        ExternsionUploadActivity screen = Robolectric.buildActivity(ExternsionUploadActivity.class, share).setup().get();
        // The screen finishes itself during setup rather than offering to upload a file it cannot
        // open.
        assertTrue(screen.isFinishing());
    }
}

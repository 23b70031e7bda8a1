/*
 * Every test opens PreviewBrowserActivity the way a file row would, through CybezoRedirector from
 * a plain activity, and then polls the activity's views. The TestCloud rule is signed in with
 * storage enabled. The tests check that a PDF and an image render and that a type the server
 * cannot render shows the not-supported text. They also check that a password-locked PDF written
 * straight into the encrypted preview cache is refused with a wrong password and opens with the
 * right one, and that two menu entries reach their handlers.
 */
package com.cybezo.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.conceal.ConcealUtils;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.model.DataTypes.Representation_Kind;
import com.cybezo.model.item.FileItem;
import com.cybezo.testing.TestCloud;
import com.cybezo.zsyp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static com.cybezo.testing.TestCloud.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewBrowserTest {
    @Rule
    public final TestCloud cloud = new TestCloud("alice@acme.test", "alice123").withStorage();
    private final Application app = cloud.app;

    @Test
    public void opensAPdfAndAnImageFromAFolder() throws Exception {
        final PreviewBrowserActivity pdf = open(file(app, 302, "plan.pdf"));
        // The PDF counts as ready once its page count is 1 and the grid preview button is visible.
        TestCloud.waitFor(() -> pdf.pdfFragment.getPageCount() == 1 && pdf.gridPreviewButton.isShown());
        final PreviewBrowserActivity image = open(file(app, 301, "logo.png"));
        TestCloud.waitFor(() -> image.imageView.isShown());
        assertEquals(16, ((BitmapDrawable) image.imageView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aFileTheServerCannotRenderShowsTheFault() throws Exception {
        final PreviewBrowserActivity text = open(file(app, 301, "readme.txt"));
        // loading_text may not exist yet, hence the null check before its text is read.
        TestCloud.waitFor(() -> text.findViewById(R.id.loading_text) != null
                && app.getString(R.string.exception_preview_not_supported).equals(((TextView) text.findViewById(R.id.loading_text)).getText().toString()));
    }

    /**
     * The cached representation of plan.pdf is a PDF locked with "secret".
     */
    @Test
    public void aWrongPdfPasswordIsRefused() throws Exception {
        FileItem plan = file(app, 302, "plan.pdf");
        // The cache path is built from the file id, the version key and the pdf representation
        // kind, which is where the browser looks for a cached PDF.
        String cached = CybezoFileCache.getImageCacheDir() + "/" + CybezoFileCache.buildFileName(plan.getId(), plan.getFile_version_key(), Representation_Kind.pdf, false);
        // try-with-resources closes the encrypting stream, so every byte is written out before the
        // browser opens the file.
        try (OutputStream out = ConcealUtils.getEncryptOutputStream(app, cached, plan.getFile_version_key())) {
            out.write(lockedPdf("secret"));
        }
        PreviewBrowserActivity pdf = open(plan);
        TestCloud.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog asked = enterPassword("wrong");
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A wrong password yields a different dialog that is showing, and the grid button stays
        // GONE.
        assertNotSame(asked, again);
        assertTrue(again.isShowing());
        assertEquals(View.GONE, pdf.gridPreviewButton.getVisibility());
        // The right password goes into that second dialog, after which the grid button appears.
        assertSame(again, enterPassword("secret"));
        TestCloud.waitFor(() -> pdf.gridPreviewButton.isShown());
    }

    @Test
    public void menuActionsReachTheirHandlers() throws Exception {
        final PreviewBrowserActivity pdf = open(file(app, 302, "plan.pdf"));
        tapMenu(pdf, R.string.marked_folder);
        TestCloud.waitFor(() -> pdf.getItem().isFavorite());
        tapMenu(pdf, R.string.property);
        TestCloud.waitFor(() -> pdf.getSupportFragmentManager().findFragmentByTag("property") != null);
    }

    /**
     * As a file row does: the redirector starts the browser.
     */
    private PreviewBrowserActivity open(FileItem file) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // Under Robolectric the start is only recorded on the launching activity, so the browser
        // is built from the recorded intent.
        CybezoRedirector.startPreviewBrowser(list, file, false, null, "all");
        return Robolectric.buildActivity(PreviewBrowserActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private void tapMenu(PreviewBrowserActivity browser, int label) {
        ListView menu = browser.buttonHolder.menuListView;
        for (int i = 0; i < menu.getCount(); i++) {
            Object entry = menu.getItemAtPosition(i);
            // Menu entries are maps whose text key holds the label, compared here with the
            // resolved string.
            if (entry != null && browser.getString(label).equals(((Map<?, ?>) entry).get("text"))) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        // If no entry has that label, the test fails with the label as the message.
        throw new AssertionError(browser.getString(label));
    }

    private static AlertDialog enterPassword(String password) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestCloud.waitFor(() -> true);
        // Returns the dialog that was answered, so callers can compare it with the latest one.
        return dialog;
    }

    /**
     * A two-page PDF with the standard security handler, revision 2: the user password's key is
     * MD5(padded password, O, P, ID) cut to 5 bytes, and U is the padding encrypted with it (RC4).
     */
    private static byte[] lockedPdf(String password) throws Exception {
        // 32 padding bytes, used both to fill out the password and as the plaintext that becomes
        // U.
        byte[] pad = {0x28, (byte) 0xBF, 0x4E, 0x5E, 0x4E, 0x75, (byte) 0x8A, 0x41, 0x64, 0x00, 0x4E, 0x56, (byte) 0xFF, (byte) 0xFA, 0x01, 0x08,
                0x2E, 0x2E, 0x00, (byte) 0xB6, (byte) 0xD0, 0x68, 0x3E, (byte) 0x80, 0x2F, 0x0C, (byte) 0xA9, (byte) 0xFE, 0x64, 0x53, 0x69, 0x7A};
        byte[] owner = new byte[32], id = "0123456789abcdef".getBytes("ISO-8859-1");
        byte[] padded = Arrays.copyOf(password.getBytes("ISO-8859-1"), 32);
        // copyOf zero-fills the tail, which arraycopy then overwrites with the start of the
        // padding: a 6-character password is followed by pad[0] to pad[25]. ISO-8859-1 gives one
        // byte per character, so length() equals the byte count. A password longer than 32
        // characters makes the copy length negative, and arraycopy throws.
        System.arraycopy(pad, 0, padded, password.length(), 32 - password.length());
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(padded);
        md5.update(owner);
        // These four bytes are P = -4 as a little-endian 32-bit integer, matching /P -4 in the
        // dictionary.
        md5.update(new byte[]{(byte) 0xFC, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
        md5.update(id);
        Cipher rc4 = Cipher.getInstance("ARCFOUR");
        // The RC4 key is the first 5 bytes of the digest, the 40-bit key that revision 2 uses.
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(md5.digest(), 5), "ARCFOUR"));
        // A reader checks a password by deriving the key the same way and comparing RC4 of the
        // padding with U, so only the locking password matches.
        String text = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
                + "5 0 obj << /Filter /Standard /V 1 /R 2 /O <" + hex(owner) + "> /U <" + hex(rc4.doFinal(pad)) + "> /P -4 >> endobj\n"
                + "trailer << /Root 1 0 R /Encrypt 5 0 R /ID [<" + hex(id) + "><" + hex(id) + ">] >>\n%%EOF\n";
        return text.getBytes("ISO-8859-1");
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes)
            s.append(String.format("%02X", b));
        return s.toString();
    }
}

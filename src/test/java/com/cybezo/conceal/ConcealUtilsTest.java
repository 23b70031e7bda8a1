/*
 * Checks that ConcealUtils writes a file whose raw bytes do not contain the plain text, reads it
 * back intact with the key string it was written with, and gives null from both read paths for
 * another key string.
 */
package com.cybezo.conceal;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ConcealUtilsTest {

    @Test
    public void readsBackWithTheRightKeyOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The file sits in the app's cache directory, so each Robolectric test gets a fresh place
        // for it.
        File file = new File(context.getCacheDir(), "_42_image_1024_v7");
        byte[] data = "preview bytes of file 42, version v7".getBytes("UTF-8");
        OutputStream out = ConcealUtils.getEncryptOutputStream(context, file.getPath(), "v7");
        out.write(data);
        // Closing the stream is needed before reading, so that every written byte has reached the
        // file.
        out.close();

        // ISO-8859-1 maps each byte to exactly one char, so the raw bytes can be searched without
        // decoding errors.
        assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("preview bytes"));
        assertArrayEquals(data, ConcealUtils.readDecryptedFile(context, file.getPath(), "v7"));
        // A key string other than the one used to write must give null, not garbage bytes or an
        // exception.
        assertNull(ConcealUtils.readDecryptedFile(context, file.getPath(), "v8"));
        assertNull(ConcealUtils.getDecryptInputStream(context, file.getPath(), "v8"));
    }
}

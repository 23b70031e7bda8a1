/*
 * One Robolectric test that walks the launcher's routing in order, because the later steps depend
 * on the sign-in done midway. It first checks that the Application set itself up. It then sends a
 * two-file share to SplashPageActivity while signed out and again after signing in, and ends with
 * a plain launch.
 */
package com.cybezo;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.cybezo.extension.ExternsionUploadActivity;
import com.cybezo.framework.CrashHandler;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.testing.TestCloud;
import com.cybezo.zsyp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The Application's setup, then the launcher's routing for a signed-out and a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    @Rule
    public final TestCloud cloud = new TestCloud();
    private final Application app = cloud.app;

    @Test
    public void launcherRoutesBySessionAndKeepsSharedFilesAcrossLogin() throws Exception {
        // The test's Application must be the singleton the app hands out, and the crash handler
        // must be the default handler for uncaught exceptions.
        assertSame(app, CybezoApplication.getInstance());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        // Signed out: a share of two files goes to the login screen with both files kept.
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> files = new ArrayList<>(Arrays.asList(Uri.parse("content://media/1"), Uri.parse("content://media/2")));
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        // The splash screen finishes itself once it has routed the share on.
        assertTrue(Robolectric.buildActivity(SplashPageActivity.class, share).setup().get().isFinishing());
        Intent login = TestCloud.nextStarted(app, UserLoginActivity.class);
        // The login screen gets the same Uri list under the same EXTRA_STREAM key, so the share
        // survives signing in.
        assertEquals(files, login.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // Signed in: the same share goes on to the upload screen, a plain start to the home screen.
        TestCloud.signIn(app, "alice@acme.test", "alice123");
        Robolectric.buildActivity(SplashPageActivity.class, share).setup();
        Intent upload = TestCloud.nextStarted(app, ExternsionUploadActivity.class);
        // After sign-in the list is handed to the upload screen under a different extra key.
        assertEquals(files, upload.getParcelableArrayListExtra("share_multiple_uri"));

        Robolectric.buildActivity(SplashPageActivity.class).setup();
        MainActivity main = TestCloud.openNext(app, MainActivity.class);
        // A plain start opens the home screen on its files tab, with the home_files fragment
        // attached.
        assertTrue(main.findViewById(R.id.main_tab_files).isSelected());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("home_files"));
    }
}

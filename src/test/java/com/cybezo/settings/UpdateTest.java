/*
 * Drives the app's update flow against the stub server, which setUp tells about a newer release.
 * One test offers that release from the About screen, ignores it, and checks that only the
 * automatic check then stays silent. Another runs the download service twice, once with a wrong
 * checksum and once with the right one. The remaining tests cover the forced-update dialog shown
 * for a too-old version and the two-step verification screen an enterprise can impose when the
 * home screen starts. The TestCloud rule gives each test a fresh server and a signed-in user.
 */
package com.cybezo.settings;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.cybezo.MainActivity;
import com.cybezo.baseutils.update.NewVersionDialog;
import com.cybezo.baseutils.update.TwoStepVerifyActivity;
import com.cybezo.baseutils.update.UpdateManager;
import com.cybezo.baseutils.update.UpdateService;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.model.UpdateResponse;
import com.cybezo.network.NetworkManager;
import com.cybezo.settings.about.AboutActivity;
import com.cybezo.testing.TestCloud;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static com.cybezo.testing.TestCloud.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check, the new version dialog and its download, the version-too-low path, and
 * forced two-step verification.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The release body the server hands out. It is 11 bytes in UTF-8, and the downloaded file must
     * end up exactly that long.
     */
    private static final byte[] APK = "release 2.0".getBytes(StandardCharsets.UTF_8);
    /**
     * The rule's before() runs ahead of setUp, so the server already exists when setUp gives it
     * the newer version.
     */
    @Rule
    public final TestCloud cloud = new TestCloud("alice@acme.test", "alice123");
    private final Application app = cloud.app;

    @Before
    public void setUp() throws Exception {
        // Version code 2 and name "2.0" are what every check in these tests sees as the latest,
        // and the APK bytes are what the download service fetches.
        cloud.server.setLatestVersion(2, "2.0", APK, "Fixes");
    }

    private String notificationText() {
        // Looks up the update service's notification by its id, which is null while none is
        // posted.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100000);
        // A notification without text yields the string "null", which never equals an expected
        // message, so the waits keep polling.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void aboutOffersTheNewVersionAndAnIgnoredOneIsNotOfferedAgain() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The About screen checks on its own when created; 300 ms of looper time lets that check
        // post its result and start the dialog.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(300));
        // started skips any other screen opened on the way.
        Intent offered = started(app, NewVersionDialog.class);
        assertEquals("2.0", ((UpdateResponse) offered.getSerializableExtra("updateResponse")).new_version);

        NewVersionDialog dialog = Robolectric.buildActivity(NewVersionDialog.class, offered).setup().get();
        // Ticks ignore, then closes the dialog with cancel; the assertions below check both the
        // close and the stored ignore.
        dialog.findViewById(R.id.tv_ignore_current_version).performClick();
        dialog.findViewById(R.id.cancel_button).performClick();
        assertTrue(dialog.isFinishing());
        assertTrue(SettingProvider.isVersionIgnored(app, "2.0"));

        // The automatic check skips it; asking from About still shows it.
        final boolean[] checked = new boolean[1];
        // The listener sets the flag once the check has an answer, so the wait below ends only
        // after the automatic check has run.
        UpdateManager.getInstance(app).addListener((status, response) -> checked[0] = true);
        UpdateManager.getInstance(app).checkUpdate();
        TestCloud.waitFor(() -> checked[0]);
        // No dialog was started, so the automatic check honoured the ignored version.
        assertNull(shadowOf(app).getNextStartedActivity());
        // A check asked for by hand still offers the ignored release.
        about.findViewById(R.id.lin_check_update).performClick();
        started(app, NewVersionDialog.class);
    }

    @Test
    public void theDownloadIsOfferedForInstallOnlyWithTheRightMd5() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Asks the server as version 1, so the response carries the served APK's checksum, which
        // is kept for the second run.
        UpdateResponse response = NetworkManager.initInstance(app).checkAppVersion(1, "1.0", null, e -> true);
        String md5 = response.new_md5;
        // Where the service stores the download, under the app's external files folder.
        File apk = new File(app.getExternalFilesDir(null), app.getString(R.string.app_name) + "-20.apk");

        // A checksum that does not match the served bytes makes this first download fail.
        response.new_md5 = "0123456789abcdef0123456789abcdef";
        // Each run builds a new service and gives it start id 1, then 2; the response travels as a
        // serializable extra.
        Robolectric.buildService(UpdateService.class, new Intent().putExtra("updateResponse", response)).create().startCommand(0, 1);
        TestCloud.waitFor(() -> app.getString(R.string.update_download_failed).equals(notificationText()));
        // A failed checksum leaves no file behind.
        assertFalse(apk.exists());

        response.new_md5 = md5;
        Robolectric.buildService(UpdateService.class, new Intent().putExtra("updateResponse", response)).create().startCommand(0, 2);
        TestCloud.waitFor(() -> app.getString(R.string.update_download_success_click_install).equals(notificationText()));
        // All 11 bytes of the release arrived.
        assertEquals(APK.length, apk.length());
    }

    @Test
    public void aTooLowVersionLeadsToAForcedUpdate() throws Exception {
        // Any screen of the app can host the dialog, which is a fragment on the screen's fragment
        // manager.
        ClearCacheActivity screen = Robolectric.buildActivity(ClearCacheActivity.class).setup().get();
        UpdateManager.getInstance(app).showVersionTooLowDialog(screen);
        // Lets the fragment transaction run, so the box can be found by its tag.
        shadowOf(app.getMainLooper()).idle();
        BaseMessageBox box = (BaseMessageBox) screen.getSupportFragmentManager().findFragmentByTag("confirm");
        box.getView().findViewById(R.id.ok_button).performClick();
        Intent forced = started(app, NewVersionDialog.class);
        // getBooleanExtra defaults to true here, so false means the extra was set to false, not
        // merely missing.
        assertFalse(forced.getBooleanExtra("canBeCanceled", true));
        NewVersionDialog dialog = Robolectric.buildActivity(NewVersionDialog.class, forced).setup().get();
        // A forced update hides cancel and leaves no way out of the dialog.
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_button).getVisibility());
    }

    @Test
    public void anEnterpriseThatForcesTwoStepBlocksUntilItIsOn() throws Exception {
        // The push client id comes from the push SDK at the home screen's start.
        TestCloud.signIn(app, "dave@partner.test", "dave123");
        // Setting up the home screen runs its start-up checks, which open the verification screen
        // for this user.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent verify = started(app, TwoStepVerifyActivity.class);
        // As with canBeCanceled, the default of true makes false an explicit value.
        assertFalse(verify.getBooleanExtra("isIn24Use", true));

        // Two-step is switched on at the server before the screen is built, so that confirming
        // lets the screen finish.
        cloud.server.setTwoStep("dave@partner.test", true);
        final TwoStepVerifyActivity activity = Robolectric.buildActivity(TwoStepVerifyActivity.class, verify).setup().get();
        shadowOf(app.getMainLooper()).idle();
        BaseMessageBox box = (BaseMessageBox) activity.getSupportFragmentManager().findFragmentByTag("two_step_verification_dialog");
        // The screen finishes only after background work, hence the 300 ms idle and the wait that
        // follows.
        box.getView().findViewById(R.id.ok_button).performClick();
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(300));
        TestCloud.waitFor(activity::isFinishing);

        // Frank's account is not in such an enterprise: his home screen checks through, unprompted.
        TestCloud.signIn(app, "frank@mail.test", "frank123");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the home screen has cleared the first-login flag, then drains every intent
        // started so far; none of them may be the verification screen.
        TestCloud.waitFor(() -> !SettingProvider.isFirstLogin(app));
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
            assertNotEquals(new ComponentName(app, TwoStepVerifyActivity.class), next.getComponent());
    }
}

/*
 * Robolectric tests of the permission request MainActivity makes at start-up and of how it answers
 * the user's choice. The first test refuses everything and follows the resulting dialog's settings
 * button to the system page for this app. The second grants storage, refuses the phone state while
 * a rationale may still be shown, and expects only that permission to be asked again, with no
 * dialog.
 */
package com.cybezo.baseutils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.cybezo.MainActivity;
import com.cybezo.testing.TestCloud;
import com.cybezo.zsyp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static com.cybezo.testing.TestCloud.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen asks for the basic permissions; refused for good, it offers a hand-off to
 * the app's system settings page.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemPermissionHelperTest {
    @Rule
    public final TestCloud cloud = new TestCloud("alice@acme.test", "alice123");
    private final Application app = cloud.app;

    @Test
    public void refusedBasicPermissionsLeadToTheAppSettings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // One DENIED per requested permission, so the result array matches the request's length.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // Idling the main looper runs the posted work, so the dialog fragment is committed before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment box = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_after_basic_permission_denied");
        // A shown dialog draws in its own window; otherwise the fragment's view holds the buttons.
        // Either way the button is found by its text.
        View root = box.getDialog() != null ? box.getDialog().getWindow().getDecorView() : box.getView();
        withText(root, app.getString(R.string.setting)).performClick();

        Intent settings;
        // Other activities may have started before the settings page, so started intents are
        // skipped until one carries the app-details action.
        do {
            settings = TestCloud.nextStartedActivity(app);
        } while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction()));
        // The settings page is aimed at this app through a package: data Uri.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void grantedStorageButRefusedPhoneStateIsAskedAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(request.requestedPermissions));

        // the user allows storage and refuses the phone state, which the system may still ask for
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A true rationale flag marks the refusal as not final, which keeps the settings dialog
        // from appearing.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        // Activity keeps this flag set while a request is open. Clearing it lets the activity send
        // a new request from this result instead of having it turned away as overlapping.
        ReflectionHelpers.setField(Activity.class, main, "mHasCurrentPermissionsRequest", false);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog_after_basic_permission_denied"));
        assertFalse(main.isFinishing());
        // Only the refused permission is asked for again; the granted storage permission is left
        // out.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
    }
}

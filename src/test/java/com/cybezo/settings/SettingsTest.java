/*
 * Covers the settings tab and the screens it leads to: account details and switches, the own
 * profile (name, avatar, and the phone or email page), language, viewer orientation, cache size
 * and About. Screens are built with Robolectric, often from the intent the previous screen
 * started. Asynchronous loads are awaited with TestCloud.waitFor, and stored results are checked
 * through SettingProvider or by querying the test server. The class runs in Robolectric's native
 * graphics mode, in which Bitmap drawing and compression produce real image data for the avatar
 * upload.
 */
package com.cybezo.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.cybezo.MainActivity;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.contacts.detail.UserInfoFragment;
import com.cybezo.dialog.BaseEditTextMessageBox;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.login.WebPageLoadActivity;
import com.cybezo.network.NetworkManager;
import com.cybezo.settings.about.AboutActivity;
import com.cybezo.testing.TestCloud;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.Utils;
import com.cybezo.webframe.WebPage;
import com.cybezo.webframe.Webpagecallback;
import com.cybezo.zsyp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import static com.cybezo.testing.TestCloud.started;
import static com.cybezo.testing.TestCloud.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings tab, the own profile, language, viewer orientation, clearing the cache
 * and About.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * The app field is read from the rule in an initializer, so it must be declared after the
     * rule.
     */
    @Rule
    public final TestCloud cloud = new TestCloud("alice@acme.test", "alice123");
    private final Application app = cloud.app;

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether the cache screen shows the size it measured last (the measuring ends off the UI thread). */
    private static boolean showsItsSize(ClearCacheActivity cache) {
        // Formats cacheSize with no_limited as the formatter's second argument and compares the
        // result with the label. Both must agree, because the size field and its label are updated
        // at different times.
        return Utils.formatSize(cache.cacheSize, cache.getString(R.string.no_limited)).equals(text(cache.getWindow().getDecorView(), R.id.userinfo_server_space));
    }

    private SettingFragment openSettingsTab() {
        // Builds the home screen and switches to the settings tab. The tab's fragment is found by
        // its tag, home_settings.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_settings).performClick();
        return (SettingFragment) main.getSupportFragmentManager().findFragmentByTag("home_settings");
    }

    @Test
    public void settingsTabShowsTheAccountAndSavesTheSwitches() throws Exception {
        final View tab = openSettingsTab().getView();
        // A slash in the storage label shows the used and total amounts have loaded.
        TestCloud.waitFor(() -> text(tab, R.id.server_space).contains("/"));
        assertEquals("alice@acme.test", text(tab, R.id.email_addr));
        // No passcode is set for this account, so the status row reads close.
        assertEquals(app.getString(R.string.close), text(tab, R.id.tv_password_status));

        // Each switch is compared before and after a click, so the check holds whatever the stored
        // starting value is.
        boolean wifiOnly = SettingProvider.isWifyDownload(app);
        tab.findViewById(R.id.lin_wify_download_only).performClick();
        assertEquals(!wifiOnly, SettingProvider.isWifyDownload(app));
        boolean keepLogin = SettingProvider.isKeepLoginState(app);
        tab.findViewById(R.id.layout_keep_login).performClick();
        assertEquals(!keepLogin, SettingProvider.isKeepLoginState(app));
    }

    /** Settings tab, then the own profile. */
    private UserInfoFragment openProfile() throws Exception {
        SettingFragment tab = openSettingsTab();
        // The profile row is clicked only after the settings tab's load has stored the contact.
        TestCloud.waitFor(() -> SettingProvider.getContact(app) != null);
        tab.getView().findViewById(R.id.lin_more_userinfo).performClick();
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, started(app, UserDetailActivity.class)).setup().get();
        // The profile is the UserInfoFragment placed in R.id.page of the detail screen.
        return (UserInfoFragment) detail.getSupportFragmentManager().findFragmentById(R.id.page);
    }

    @Test
    public void profileRenamesUploadsAnAvatarAndOpensThePhonePage() throws Exception {
        final UserInfoFragment profile = openProfile();

        profile.getView().findViewById(R.id.lin_name).performClick();
        shadowOf(app.getMainLooper()).idle();
        // The name row adds an edit box tagged update_name. The looper is idled first so that the
        // fragment transaction has run.
        BaseEditTextMessageBox box = (BaseEditTextMessageBox) profile.getChildFragmentManager().findFragmentByTag("update_name");
        // A refused name keeps the box open with the typed text; a valid one is saved and closes it.
        box.getEditText().setText("Alice/B");
        box.getView().findViewById(R.id.ok_button).performClick();
        shadowOf(app.getMainLooper()).idle();
        assertTrue(TestCloud.toastText().startsWith(app.getString(R.string.name_cant_contain_characters)));
        assertTrue(box.isAdded());
        assertEquals("Alice/B", box.getEditText().getText().toString());
        box.getEditText().setText("Alice B");
        box.getView().findViewById(R.id.ok_button).performClick();
        // The rename is asynchronous. Once the label updates, the box has closed and the server
        // holds the new name.
        TestCloud.waitFor(() -> "Alice B".equals(text(profile.getView(), R.id.name)));
        assertFalse(box.isAdded());
        assertEquals("Alice B", NetworkManager.initInstance(app).getAccountInfo(e -> true).getName());

        // A 64 by 64 red PNG is written to the cache directory and delivered with request code 1
        // in the SelectedImages extra.
        File picture = new File(app.getCacheDir(), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.onActivityResult(1, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SelectedImages", new ArrayList<>(Collections.singletonList(picture.getPath()))));
        // The upload is complete once the user has a picture key. That key then fetches the stored
        // image from the test server, whose first two bytes are checked.
        TestCloud.waitFor(() -> profile.getUser().getProfile_pic_key() != null);
        try (InputStream in = new URL(cloud.server.getBaseUrl() + "/user/pic_download/11?profile_pic_key=" + profile.getUser().getProfile_pic_key()).openStream()) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }

        profile.getView().findViewById(R.id.lin_phone).performClick();
        // For this account the phone row opens the web page with the to_page extra set to
        // edit_phone.
        assertEquals("edit_phone", started(app, WebPageLoadActivity.class).getStringExtra("to_page"));
    }

    @Test
    public void aUserWhoSignsInByPhoneSetsAnEmailAddressOnItsPage() throws Exception {
        // This account signs in by phone number, so the same row opens the web page with
        // edit_email instead.
        TestCloud.signIn(app, "13900000042", "grace123");
        openProfile().getView().findViewById(R.id.lin_phone).performClick();
        Intent intent = started(app, WebPageLoadActivity.class);
        assertEquals("edit_email", intent.getStringExtra("to_page"));
        WebPageLoadActivity screen = Robolectric.buildActivity(WebPageLoadActivity.class, intent).setup().get();
        WebPage page = TestCloud.find(screen.getWindow().getDecorView(), WebPage.class);
        // The form is posted straight to the loaded URL with the session token. A malformed
        // address gets no answer. A valid address returns JSON, which is handed to the page's
        // JavaScript interface.
        String url = shadowOf(page).getLastLoadedUrl(), token = "token=" + NetworkManager.getToken();
        // The page refuses a malformed address and answers nothing to the app.
        assertNull(TestCloud.submitForm(url, token + "&email=grace.mail.test"));
        ((Webpagecallback) shadowOf(page).getJavascriptInterface("fangcloud")).onJsonLoaded(TestCloud.submitForm(url, token + "&email=grace%40mail.test"));
        // The JSON finishes the page with RESULT_OK. After signing in again, the profile's phone
        // row shows the new address.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        TestCloud.signIn(app, "13900000042", "grace123");
        assertEquals("grace@mail.test", text(openProfile().getView(), R.id.phone));
    }

    @Test
    public void languageIsSavedAppliedAndTheHomeScreenReopens() throws Exception {
        SettingLanguageActivity language = Robolectric.buildActivity(SettingLanguageActivity.class).setup().get();
        language.findViewById(R.id.area_zh_tw).performClick();
        withText(language.getWindow().getDecorView(), language.getString(R.string.save)).performClick();
        // One hundred milliseconds of looper time let work posted with a short delay run before
        // the locale is checked.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Locale.TRADITIONAL_CHINESE, SettingProvider.getSavedLocale(app));
        assertEquals(Locale.TRADITIONAL_CHINESE, SettingProvider.getLocale(app));
        Intent home = started(app, MainActivity.class);
        // Home is started again with FLAG_ACTIVITY_CLEAR_TASK, and the languageChanged flag is
        // set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(CybezoConfiguration.languageChanged);
    }

    @Test
    public void viewerOrientationIsSaved() {
        Intent intent = new Intent(app, SettingViewerActivity.class).putExtra("review_model", 1);
        // The screen opens with review_model 1. The vertical row stores 1, and the horizontal row
        // stores 0 for both the document and PPT states.
        SettingViewerActivity viewer = Robolectric.buildActivity(SettingViewerActivity.class, intent).setup().get();
        viewer.findViewById(R.id.lin_model_ppt_vertical).performClick();
        assertEquals(1, SettingProvider.getDocReviewState(app));
        viewer.findViewById(R.id.lin_model_ppt_horizontal).performClick();
        assertEquals(0, SettingProvider.getDocReviewState(app));
        assertEquals(0, SettingProvider.getPptReviewState(app));
    }

    @Test
    public void clearingTheCacheShowsTheSizeBeforeAndAfter() throws Exception {
        // A 4096-byte file in the image cache makes the size nonzero. The wait requires at least
        // 4096 bytes and a label that matches.
        final File cached = new File(CybezoFileCache.getImageCacheDir(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        final ClearCacheActivity cache = Robolectric.buildActivity(ClearCacheActivity.class).setup().get();
        TestCloud.waitFor(() -> cache.cacheSize >= 4096 && showsItsSize(cache));
        final String before = text(cache.getWindow().getDecorView(), R.id.userinfo_server_space);

        // Clearing deletes the file and resets cacheSize to 0, so the label must change from the
        // earlier one.
        cache.findViewById(R.id.lin_clean_cache).performClick();
        TestCloud.waitFor(() -> !cached.exists() && cache.cacheSize == 0 && showsItsSize(cache));
        assertNotEquals(before, text(cache.getWindow().getDecorView(), R.id.userinfo_server_space));
    }

    @Test
    public void aboutShowsTheVersionAndHandsOffSupportContacts() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V 1.0", text(about.getWindow().getDecorView(), R.id.version));
        // The support phone row starts ACTION_DIAL with a tel: URI. The email row starts an intent
        // with a mailto: URI. Both are read through nextStartedActivity.
        about.findViewById(R.id.lin_support_phone).performClick();
        Intent dial = TestCloud.nextStartedActivity(app);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        about.findViewById(R.id.lin_support_email).performClick();
        Intent mail = TestCloud.nextStartedActivity(app);
        assertEquals("mailto:support@example.com", mail.getDataString());
    }
}

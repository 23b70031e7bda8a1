/*
 * openPage taps a login-screen button, checks which page the started intent names in to_page,
 * builds the web activity from that intent and finds its WebPage view. submit posts a URL-encoded
 * form to the page's last loaded address through TestCloud. It then hands the returned JSON to the
 * object registered under the bridge name, as the answer page would. The tests check that a full
 * answer signs in or registers and opens home, and that an answer lacking the user stores no token
 * and starts nothing.
 */
package com.cybezo.login;

import android.app.Application;
import android.content.Intent;

import com.cybezo.MainActivity;
import com.cybezo.network.NetworkManager;
import com.cybezo.testing.TestCloud;
import com.cybezo.utils.SettingProvider;
import com.cybezo.webframe.WebPage;
import com.cybezo.webframe.Webpagecallback;
import com.cybezo.zsyp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in and registering through the server's web pages, whose answer hands the
 * session JSON to the page's "fangcloud" bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageLoginTest {
    @Rule
    public final TestCloud cloud = new TestCloud();
    private final Application app = cloud.app;

    /**
     * Taps a button on the login screen and opens the web page it starts.
     */
    private WebPage openPage(int button, String page) throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        Intent intent = TestCloud.nextStartedActivity(app);
        assertEquals(page, intent.getStringExtra("to_page"));
        WebPageLoadActivity activity = Robolectric.buildActivity(WebPageLoadActivity.class, intent).setup().get();
        // The WebPage is found by type anywhere under the activity's decor view.
        return TestCloud.find(activity.getWindow().getDecorView(), WebPage.class);
    }

    /**
     * The user submits the page's form; its answer page calls the bridge with the JSON.
     */
    private void submit(WebPage page, String form) throws Exception {
        // The form goes to the URL the page last loaded, so it reaches the endpoint the page was
        // opened on.
        String json = TestCloud.submitForm(shadowOf(page).getLastLoadedUrl(), form);
        assertNotNull(json);
        ((Webpagecallback) shadowOf(page).getJavascriptInterface("fangcloud")).onJsonLoaded(json);
    }

    @Test
    public void signsInOnTheWebPage() throws Exception {
        WebPage page = openPage(R.id.login_button, "login");
        // Form values are URL-encoded, so %40 stands for the @ in the address.
        submit(page, "login=alice%40acme.test&password=alice123");
        TestCloud.nextStarted(app, MainActivity.class);
        assertNotNull(NetworkManager.getToken());
        // Kept so the page can fill the account in next time.
        assertEquals("alice@acme.test", SettingProvider.getString(app, "login"));
    }

    @Test
    public void registersOnTheWebPage() throws Exception {
        WebPage page = openPage(R.id.user_register, "register");
        submit(page, "email=new%40mail.test&name=Newcomer&password=secret1");
        TestCloud.nextStarted(app, MainActivity.class);
        assertEquals("new@mail.test", SettingProvider.getContact(app).getEmail());
    }

    @Test
    public void anAnswerWithoutTheUserSavesNoSession() throws Exception {
        WebPage page = openPage(R.id.login_button, "login");
        ((Webpagecallback) shadowOf(page).getJavascriptInterface("fangcloud"))
                .onJsonLoaded("{\"success\":true,\"auth_token\":\"t1\",\"refresh_token\":\"r1\"}");
        // This gives any work posted by the bridge callback a chance to run before the test checks
        // that nothing was saved.
        TestCloud.later();
        assertNull(SettingProvider.getString(app, "Auth-Token"));
        // No activity may have been started, so home is never opened without a user.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

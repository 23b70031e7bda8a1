/*
 * Each test starts from a freshly built login activity, with the static ModuleConfig switch set in
 * setUp and cleared in tearDown. signIn fills the two fields and taps the button. The tests cover
 * the home activity and saved contact on success, the toasts for empty fields and a wrong
 * password, the dialog for an expired enterprise, and a recreated activity that keeps a single
 * login fragment.
 */
package com.cybezo.login;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cybezo.MainActivity;
import com.cybezo.ModuleConfig;
import com.cybezo.testing.TestCloud;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.cybezo.testing.TestCloud.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in with account and password on the native login form, and the errors it reports.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {
    @Rule
    public final TestCloud cloud = new TestCloud();
    private final Application app = cloud.app;
    private UserLoginActivity login;

    @Before
    public void setUp() throws Exception {
        // The product switch that picks the native form over the web page.
        ModuleConfig.crashReportEnabled = true;
        login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The switch is static, so it is turned off again and the next test starts without it.
        ModuleConfig.crashReportEnabled = false;
    }

    /**
     * Each field view is a container whose first child is the EditText that takes the text.
     */
    private void signIn(String account, String password) {
        ((EditText) ((ViewGroup) login.findViewById(R.id.edittext_login_username)).getChildAt(0)).setText(account);
        ((EditText) ((ViewGroup) login.findViewById(R.id.textview_login_password)).getChildAt(0)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void signsInAndOpensHome() throws Exception {
        signIn("alice@acme.test", "alice123");
        TestCloud.nextStarted(app, MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("alice@acme.test", SettingProvider.getContact(app).getEmail());
    }

    @Test
    public void reportsEmptyFieldsWrongPasswordAndExpiredEnterprise() throws Exception {
        signIn("", "alice123");
        // Empty fields are rejected before any request is made, so the toast can be read right
        // after the click.
        assertEquals(app.getString(R.string.exception_user_email_not_empty), toastText());
        signIn("alice@acme.test", "");
        assertEquals(app.getString(R.string.exception_user_password_not_empty), toastText());
        signIn("alice@acme.test", "wrong");
        // A wrong password needs the server's answer, so the test polls until the toast shows the
        // invalid-login text.
        TestCloud.waitFor(() -> app.getString(R.string.exception_invalid_login_info).equals(toastText()));

        signIn("erin@lapsed.test", "erin123");
        // The expired enterprise account ends with expiredDialog set, while the login screen stays
        // open and no activity is started.
        TestCloud.waitFor(() -> login.expiredDialog != null);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void keepsOneLoginFormWhenRecreated() {
        login = Robolectric.buildActivity(UserLoginActivity.class).setup().recreate().get();
        int forms = 0;
        // getFragments can hold null entries, hence the check. Counting only fragments in the
        // login_content container shows whether recreation added a second form.
        for (Fragment fragment : login.getSupportFragmentManager().getFragments())
            if (fragment != null && fragment.getId() == R.id.login_content)
                forms++;
        assertEquals(1, forms);
    }
}

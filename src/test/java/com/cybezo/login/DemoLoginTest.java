/*
 * Taps the demo button on the login screen and expects the guide activity next, the saved contact
 * flagged as a demo user, and the login screen finishing. It then taps the guide's own demo button
 * and expects the home activity, with the guide flag saved.
 */
package com.cybezo.login;

import android.app.Application;
import android.content.Intent;

import com.cybezo.MainActivity;
import com.cybezo.testing.TestCloud;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * A demo account from the server, signed in, with the demo guide before the home screen the
 * first time.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoLoginTest {
    @Rule
    public final TestCloud cloud = new TestCloud();
    private final Application app = cloud.app;

    @Test
    public void demoAccountGoesThroughTheGuideToHome() throws Exception {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.demo_login).performClick();
        Intent guide = TestCloud.nextStarted(app, DemoUserGuid.class);
        assertTrue(SettingProvider.getContact(app).isIs_demo_user());
        assertTrue(login.isFinishing());

        // The guide is built from the intent that was actually started, so any extras the login
        // screen put there reach it.
        DemoUserGuid guid = Robolectric.buildActivity(DemoUserGuid.class, guide).setup().get();
        guid.findViewById(R.id.demo_login).performClick();
        TestCloud.nextStarted(app, MainActivity.class);
        assertTrue(SettingProvider.isGuidDemoUser(app));
    }
}

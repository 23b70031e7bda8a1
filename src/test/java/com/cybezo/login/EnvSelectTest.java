package com.cybezo.login;

import android.app.Application;
import android.widget.TextView;

import com.cybezo.testing.TestCloud;
import com.cybezo.zsyp.R;
import com.serverconfig.ServiceConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A6: looking up a product's server addresses, saving them, and signing in there.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvSelectTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestCloud.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void looksUpAndSavesTheServerAddresses() throws Exception {
        final EnvSelectActivity env = Robolectric.buildActivity(EnvSelectActivity.class).setup().get();
        ((TextView) env.findViewById(R.id.x_customs_productid)).setText("cybezo");
        env.findViewById(R.id.btn_getserver).performClick();
        TestCloud.waitFor(() -> env.loginUrlInput.getText().length() > 0);
        env.findViewById(R.id.btn_add).performClick();

        assertTrue(env.isFinishing());
        assertEquals(env.loginUrlInput.getText().toString(), ServiceConfig.getLoginUrl());
        assertEquals("cybezo", ServiceConfig.xCustomsProductId);
        // The saved addresses are the ones the app now talks to.
        TestCloud.signIn(app, "alice@acme.test", "alice123");
    }
}

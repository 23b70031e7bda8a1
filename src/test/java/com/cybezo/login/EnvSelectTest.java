/*
 * Enters a product id, asks for its server addresses and saves them. It then checks that the
 * static ServiceConfig holds the looked-up login URL and the product id, and signing in afterwards
 * shows requests now go to the saved addresses.
 */
package com.cybezo.login;

import android.app.Application;
import android.widget.TextView;

import com.cybezo.testing.TestCloud;
import com.cybezo.zsyp.R;
import com.serverconfig.ServiceConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Looking up a product's server addresses, saving them, and signing in there.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvSelectTest {
    @Rule
    public final TestCloud cloud = new TestCloud();
    private final Application app = cloud.app;

    @Test
    public void looksUpAndSavesTheServerAddresses() throws Exception {
        final EnvSelectActivity env = Robolectric.buildActivity(EnvSelectActivity.class).setup().get();
        ((TextView) env.findViewById(R.id.x_customs_productid)).setText("cybezo");
        env.findViewById(R.id.btn_getserver).performClick();
        // The lookup answers asynchronously by filling loginUrlInput, so the test waits for a
        // non-empty field before saving.
        TestCloud.waitFor(() -> env.loginUrlInput.getText().length() > 0);
        env.findViewById(R.id.btn_add).performClick();

        assertTrue(env.isFinishing());
        // The saved login URL must equal whatever text the lookup put in the field.
        assertEquals(env.loginUrlInput.getText().toString(), ServiceConfig.getLoginUrl());
        assertEquals("cybezo", ServiceConfig.xCustomsProductId);
        // The saved addresses are the ones the app now talks to.
        TestCloud.signIn(app, "alice@acme.test", "alice123");
    }
}

/*
 * Robolectric tests for three ways a session ends: a quiet logout, a server reply reporting an
 * expired enterprise, and an upload-failure broadcast carrying an authentication error. Each
 * starts from a TestCloud built with an account and a running MainActivity. One shared helper
 * checks that the login screen opened, the home screen finished and the session ended.
 */
package com.cybezo;

import android.app.Application;
import android.content.Intent;

import com.cybezo.broadcast.UploadExceptionReceiver;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.testing.TestCloud;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Logging out, and the logout forced by an expired enterprise or a failed authentication.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Rule
    public final TestCloud cloud = new TestCloud("alice@acme.test", "alice123");
    /**
     * Field initializers run in order, so cloud must stay declared above app for cloud.app to
     * exist here.
     */
    private final Application app = cloud.app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the exception handed to the login screen: null for a plain logout, the cause for a
     * forced one.
     */
    private NetworkException loggedOutTo() throws Exception {
        Intent login = TestCloud.started(app, UserLoginActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(NetworkManager.initInstance(app).isLoggedIn(app));
        return (NetworkException) login.getSerializableExtra("exception");
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
        CybezoApplication.getInstance().logoutQuietly();
        // A plain logout passes no exception to the login screen.
        assertNull(loggedOutTo());
    }

    @Test
    public void anExpiredEnterpriseOnARequestLogsOut() throws Exception {
        cloud.server.setEnterpriseExpired("Acme", true);
        NetworkManager.initInstance(app).getAccountInfo(main);
        // getAccountInfo only serves to make a request that meets the expired state.
        assertEquals(NetworkException.NetExcep.enterprise_expired, loggedOutTo().getExceptionType());
    }

    @Test
    public void anUploadRejectedForAuthenticationLogsOut() throws Exception {
        Intent failure = new Intent(UploadExceptionReceiver.UPLOAD_EXCEPTION_ACTION);
        failure.putExtra("exception", new NetworkException(NetworkException.NetExcep.authentication_failed));
        app.sendBroadcast(failure);
        assertEquals(NetworkException.NetExcep.authentication_failed, loggedOutTo().getExceptionType());
    }
}

package com.cybezo;

import com.cybezo.testing.TestCloud;

/**
 * Robolectric uses this in place of CybezoApplication (a class named Test + the manifest's
 * application): each test's app then starts in a process that is fresh as far as the app can tell.
 */
public class TestCybezoApplication extends CybezoApplication {
    @Override
    public void onCreate() {
        try {
            // Must run before super.onCreate so that the app's own setup sees the reset state. If
            // the reset fails, the app does not start.
            TestCloud.freshProcess();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}

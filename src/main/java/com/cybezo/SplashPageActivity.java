package com.cybezo;

import android.os.Bundle;

import com.cybezo.framework.NoTitleBarBaseActivity;
import com.cybezo.network.NetworkManager;

/**
 * The launcher: a signed-in user goes on as the launching intent says (home screen, demo guide or
 * upload of shared files), anyone else to the login screen, which keeps the intent for after
 * sign-in.
 */
public class SplashPageActivity extends NoTitleBarBaseActivity {

    @Override
    public String getActivityName() {
        // Class.toString adds a prefix: this returns "class com.cybezo.SplashPageActivity".
        return SplashPageActivity.class.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (NetworkManager.initInstance(this).isLoggedIn(this)) {
            CybezoRedirector.handleIncomingIntent(this, getIntent());
        } else {
            CybezoRedirector.startLoginWithIntentAnimated(this, getIntent(), true);
        }
        // Finished either way, so Back from the next screen does not return to the splash page.
        finish();
    }
}

/*
 * Runs 100 ms after a language save. It raises the global languageChanged flag, reopens the main
 * screen with its task cleared, and fades between the activities.
 */
package com.cybezo.settings;


import com.cybezo.CybezoRedirector;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.zsyp.R;

class LanguageChangedRunnable implements Runnable {
    final SettingLanguageActivity activity;

    LanguageChangedRunnable(SettingLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CybezoConfiguration.languageChanged = true;
        CybezoRedirector.openMainClearTask(activity);
        // Has to follow the activity start directly so the fade replaces the default transition.
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }
}

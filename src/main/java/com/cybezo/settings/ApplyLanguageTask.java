/*
 * Background task that sends the stored language tag, together with the push client id, to the
 * server through NetworkManager. SettingLanguageActivity.applyLocale starts it only after the new
 * locale has been stored and applied locally. The listener just prints retry and completion. On a
 * network error it reapplies the saved locale, refreshes the application locale and returns false.
 */
package com.cybezo.settings;

import android.os.Bundle;

import com.cybezo.CybezoApplication;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.network.ProcessListener;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.utils.SettingProvider;

class ApplyLanguageTask extends BaseProcessable {
    final SettingLanguageActivity activity;

    ApplyLanguageTask(SettingLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object process(Bundle args) {
        // Read when the task runs rather than when it is built, so it reflects the locale stored
        // just before the task was started.
        String language = SettingProvider.getLanguageTag(activity);
        return NetworkManager.initInstance(activity).setLanguage(language,
                CybezoApplication.getPushClientId(),
                new ProcessListener() {
                    @Override
                    public void taskWillRetry() {
                        System.out.println("taskWillRetry");
                    }

                    @Override
                    public void complete() {
                        System.out.println("complete");
                    }

                    @Override
                    public boolean handleException(final NetworkException exception) {
                        // On a network error the saved locale is applied again and the application
                        // locale is refreshed.
                        SettingProvider.applyLocale(activity);
                        CybezoApplication.getInstance().refreshLocale();
                        return false;
                    }
                }
        );
    }

    @Override
    protected void deliverResult(Object result) {

    }
}

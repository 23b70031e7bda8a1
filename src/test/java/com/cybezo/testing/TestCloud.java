package com.cybezo.testing;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.serverconfig.ServiceConfig;

import org.robolectric.shadows.ShadowAppTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the stub server in this process on a free port with the app pointed at it, a
 * sign-in through the app's own NetworkManager, and the bits of the OS that Robolectric leaves out.
 */
public final class TestCloud {
    private TestCloud() {
    }

    /**
     * Starts a fresh stub server (seed data) on a free port and points the app at it.
     */
    public static StubServer start(Application app) throws Exception {
        StubServer server = StubServer.start(0);
        useServer(app, server.getBaseUrl());
        return server;
    }

    /**
     * Points ServiceConfig at a server, as the environment screen would, and gives the app a task
     * whose top is the last resumed activity.
     */
    public static void useServer(Application app, String baseUrl) {
        // Tests run as a debug build: a crash on another thread is logged, not a restart.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ServiceConfig.saveCustomServer(app, ServiceConfig.xCustomsProductId, baseUrl + "/login", baseUrl + "/");
        trackTopActivity(app);
    }

    /**
     * Signs a seeded user in with NetworkManager.login, as the login screens do.
     */
    public static void signIn(Context context, String login, String password) {
        final NetworkException[] failure = new NetworkException[1];
        boolean ok = NetworkManager.initInstance(context).login(login, password, e -> {
            failure[0] = e;
            return true;
        });
        if (!ok)
            throw new AssertionError("sign-in failed: " + (failure[0] == null ? null : failure[0].getExceptionType()));
    }

    /**
     * Runs the main looper while background tasks work, until the condition holds (10 s at most).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /**
     * Waits for the next activity the app starts and returns its intent.
     */
    public static Intent nextStartedActivity(Application app) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Posts a web page's form as the WebView would and returns the JSON the answer page hands to
     * the "fangcloud" bridge, or null when the page answers with the form again.
     */
    public static String submitForm(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        String page = body.toString("UTF-8");
        int start = page.indexOf("<pre id=\"result\">");
        if (start < 0)
            return null;
        String json = page.substring(start + 17, page.indexOf("</pre>", start));
        return json.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /**
     * Robolectric's ActivityManager has no app task; the app reads its top activity from one
     * (AppStateManager.isTopActivity).
     */
    private static void trackTopActivity(Application app) {
        final ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ((ShadowAppTask) org.robolectric.shadow.api.Shadow.extract(task)).setTaskInfo(info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(task));
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                info.topActivity = new ComponentName(activity, activity.getClass());
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}

/*
 * A JUnit rule plus static helpers shared by the Robolectric tests. before() mounts storage when
 * asked, starts a stub server in this process, points ServiceConfig at it and signs in through
 * NetworkManager; after() stops the server, then the app's worker threads. freshProcess clears the
 * app's static state by reflection, so that one class loader can host test after test. The wait
 * helpers pump the main looper while background threads work. The finders walk view trees and the
 * queue of started activities, so tests can tap and assert as a user would.
 */
package com.cybezo.testing;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.baseutils.SystemPermissionHelper;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.baseutils.update.UpdateManager;
import com.cybezo.common.UserGuide;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.config.ScreenParams;
import com.cybezo.decoder.thumb.PdfPreviewBitmapManager;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.MessageToast;
import com.cybezo.fileload.PreviewFileLoadManager;
import com.cybezo.fileload.VoiceFileLoadManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.folderlist.filemenuibar.business.ItemOperatorHelper;
import com.cybezo.getui.NotifyCationSender;
import com.cybezo.login.product.EnterpriseLoginIconLoader;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.JSONItem;
import com.cybezo.network.CybezoOkHttpClient;
import com.cybezo.network.NetUtils;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.orm.common.CybezoDBHelper;
import com.cybezo.orm.service.ContactService;
import com.cybezo.orm.service.DepartmentService;
import com.cybezo.orm.service.FileFolderService;
import com.cybezo.orm.service.MessageService;
import com.cybezo.orm.service.OfflineService;
import com.cybezo.orm.service.TransmissionListService;
import com.cybezo.orm.service.UserDetailService;
import com.cybezo.preview.exportfile.FileDownloadManager;
import com.cybezo.preview.imagegrid.ImageThumbTaskManager;
import com.cybezo.security.lock.LockManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.AppStateManager;
import com.cybezo.widget.event.DoubleClickManager;
import com.cybezo.zsyp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvanix.TransportManagerNew;
import com.renvanix.download.DownloadProgressListener;
import com.renvanix.upload.UploadProgressListener;
import com.serverconfig.ServiceConfig;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the stub server in this process on a free port with the app pointed at it, a
 * sign-in through the app's own NetworkManager, and the bits of the OS that Robolectric leaves out.
 * As a rule, each test gets a fresh server (seed data), stopped after it, and optionally a signed-in
 * user.
 */
public final class TestCloud extends ExternalResource {
    /**
     * Taken when the rule is built, so it is the application of the test that owns the rule.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until before() runs; tests reach the server's data through it.
     */
    public StubServer server;
    /**
     * A null login means before() signs nobody in.
     */
    private final String login, password;
    private boolean storage;

    public TestCloud() {
        // With no user, before() only starts the server and points the app at it.
        this(null, null);
    }

    /**
     * The seeded user before() signs in, given by login and password.
     */
    public TestCloud(String login, String password) {
        this.login = login;
        this.password = password;
    }

    /** With the external storage mounted, as downloads need (they check its free space). */
    public TestCloud withStorage() {
        storage = true;
        // Returns the rule, so the call can be chained where the rule is declared.
        return this;
    }

    @Override
    protected void before() throws Exception {
        // Storage state is set before the server starts and the user signs in.
        if (storage)
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The server must be running and stored in ServiceConfig before signIn, which goes through
        // the network.
        server = start(app);
        if (login != null)
            signIn(app, login, password);
    }

    @Override
    protected void after() {
        // The server stops first, then the workers.
        server.stop();
        try {
            stopWorkers();
        } catch (InterruptedException e) {
            // after() cannot throw checked exceptions, so an interrupt while joining is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ends the app's background loads as the end of its process would: the workers stop after their
     * current task.
     */
    private static void stopWorkers() throws InterruptedException {
        // Finds workers by thread name across the whole JVM.
        List<Thread> workers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("TaskExecuter-") || thread.getName().equals("TaskGroupExecuter")) {
                thread.interrupt();
                workers.add(thread);
            }
        // Each join waits at most 2 s; a worker still running after that is left alone.
        for (Thread worker : workers)
            worker.join(2000);
    }

    /**
     * Puts the process-wide state back to what a new process starts with. Robolectric runs all
     * test classes in one class loader, so the app's singletons, static flags, listeners and worker
     * threads would otherwise carry the previous test's Application, screens and tasks into the
     * next one. Runs before the app's own onCreate (TestCybezoApplication).
     */
    public static void freshProcess() throws Exception {
        // The previous test's workers end; their results are dropped.
        stopWorkers();
        // Results that workers posted but were not yet delivered are dropped before the handler
        // field is cleared further down.
        Handler results = (Handler) get(BaseProcessable.class, "mainHandler");
        if (results != null)
            results.removeCallbacksAndMessages(null);
        TransportManagerNew.destroy();
        ImageLoaderHelper.resetInstance();
        // destroy is called only on a loader that was initialised.
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
        Constructor<FileDownloadManager> downloads = FileDownloadManager.class.getDeclaredConstructor();
        // FileDownloadManager gets a new instance from its private constructor rather than null.
        downloads.setAccessible(true);
        set(FileDownloadManager.class, "instance", downloads.newInstance());
        // Singletons made on first use, with the first caller's context.
        for (Class<?> type : new Class<?>[]{AppStateManager.class, LockManager.class, UpdateManager.class, NetworkManager.class,
                TaskBuilder.class, LibraryService.class, ContactService.class, DepartmentService.class, FileFolderService.class,
                MessageService.class, OfflineService.class, TransmissionListService.class, UserDetailService.class,
                PreviewFileLoadManager.class, VoiceFileLoadManager.class, ImageThumbTaskManager.class, PdfPreviewBitmapManager.class,
                EnterpriseLoginIconLoader.class, DropdownMenuMaker.class})
            set(type, "instance", null);
        set(LibraryService.class, "context", null);
        // The database lies in the previous test's data folder.
        SQLiteOpenHelper database = (SQLiteOpenHelper) get(CybezoDBHelper.class, "dbHelper");
        // An open helper from the previous test is closed before it is dropped; a first run finds
        // null.
        if (database != null)
            database.close();
        set(CybezoDBHelper.class, "dbHelper", null);
        set(BaseProcessable.class, "mainHandler", null);
        // Screens and dialogs kept in static fields.
        for (String field : new String[]{"createEditTextBox", "progressDialog", "noSpaceDialog"})
            set(MessageBoxFactory.class, field, null);
        for (String field : new String[]{"messageBox", "tipsView", "tipsDialog"})
            set(UserGuide.class, field, null);
        for (String field : new String[]{"cameraPermissionDialog", "basicPermissionDialog", "voicePermissionDialog"})
            set(SystemPermissionHelper.class, field, null);
        set(MessageToast.class, "toast", null);
        set(DoubleClickManager.class, "lastView", null);
        set(DoubleClickManager.class, "lastClickTime", 0L);
        // These collections are emptied in place rather than replaced, so the field keeps the same
        // object.
        clear(SystemPermissionHelper.class, "requestListeners");
        clear(UploadProgressListener.class, "listeners");
        clear(DownloadProgressListener.class, "listeners");
        clear(ItemOperatorHelper.class, "runningTasks");
        clear(NotifyCationSender.class, "sentNotifications");
        // The file provider's roots, read once per process, lie in the test's own folders.
        clear(FileProvider.class, "sCache");
        // The session and the flags screens share.
        NetworkManager.authToken = null;
        set(NetUtils.class, "lastTokenRefreshTime", 0L);
        // Share-link access, client info, device id and in-flight calls all start empty, as in a
        // new process.
        CybezoOkHttpClient.clearShareLinkAuth();
        CybezoOkHttpClient.clientInfo = null;
        CybezoOkHttpClient.deviceId = null;
        clear(CybezoOkHttpClient.class, "runningCalls");
        // Null until the home screen's start-up sets it again.
        CybezoConfiguration.pushClientId = null;
        CybezoConfiguration.languageChanged = false;
        CybezoConfiguration.canShowTwoStepVerify = true;
        CybezoConfiguration.popupMessageEnabled = true;
        CybezoConfiguration.tipsFinished = true;
        CybezoConfiguration.collabGuideEnabled = true;
        CybezoConfiguration.contactListDirty = false;
        CybezoConfiguration.departmentLoaded = false;
        CybezoConfiguration.departmentCacheValid = false;
        // Screen sizes go back to 0, their unset value.
        ScreenParams.screenWidth = ScreenParams.screenHeight = ScreenParams.statusBarHeight = 0;
        ScreenParams.titleBarHeight = ScreenParams.bottomBarHeight = 0;
    }

    /**
     * Reads a static field whatever its access; field.get(null) works only for static fields, and
     * getDeclaredField finds only fields declared on that very class, not inherited ones.
     */
    private static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Uses the same lookup for writing; a primitive field needs the boxed value of its type, such
     * as 0L for a long.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The field must hold a non-null Map or Collection: a null value fails the instanceof test and
     * then fails on clear, and any other type fails its cast.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Object value = get(type, name);
        if (value instanceof Map)
            ((Map<?, ?>) value).clear();
        else
            ((Collection<?>) value).clear();
    }

    /**
     * Starts a fresh stub server (seed data) on a free port and points the app at it.
     */
    public static StubServer start(Application app) throws Exception {
        // Port 0 lets the system choose a free port, and getBaseUrl reports the port chosen.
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
        // Stores the base plus "/login" as the login URL and the base plus "/" as the API root,
        // under the custom product id.
        ServiceConfig.saveCustomServer(app, ServiceConfig.xCustomsProductId, baseUrl + "/login", baseUrl + "/");
        // Registered each time a server is set, so each test's Application tracks its own top
        // screen.
        trackTopActivity(app);
    }

    /**
     * Signs a seeded user in with NetworkManager.login, as the login screens do.
     */
    public static void signIn(Context context, String login, String password) {
        // Holds the exception the failure callback last saw, so the error can name it.
        final NetworkException[] failure = new NetworkException[1];
        // login returns whether the sign-in succeeded, and the callback returns true for every
        // error.
        boolean ok = NetworkManager.initInstance(context).login(login, password, e -> {
            failure[0] = e;
            return true;
        });
        // When no exception was seen, the message reads "null".
        if (!ok)
            throw new AssertionError("sign-in failed: " + (failure[0] == null ? null : failure[0].getExceptionType()));
    }

    /**
     * Runs the main looper while background tasks work, until the condition holds (10 s at most).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 1000 rounds of idling plus a 10 ms sleep give about 10 s of real time, and the sleep
        // lets background threads make progress and post to the looper. The condition is checked
        // after each idle, so one that is already true returns after a single round.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /**
     * waitFor with the clock moving on, so delayed posts run too: row animations, dialogs that
     * close after a while (10 s at most).
     */
    public static void waitAsTimePasses(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            // Each round also moves the looper clock on by 20 ms, so the 1000 rounds cover 20 s of
            // posted delays as well as about 10 s of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** Lets the short delays the menus and dialogs wait for pass. */
    public static void later() {
        // Moves the looper clock on by 300 ms and runs every post that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Waits for the next activity the app starts and returns its intent.
     */
    public static Intent nextStartedActivity(Application app) throws Exception {
        final Intent[] next = new Intent[1];
        // Each call takes the intent off Robolectric's queue, so the intent found is consumed.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Waits for the app to start a screen of that type and returns its intent, passing over the
     * others it starts on the way (the update dialog, a home screen).
     */
    public static Intent started(Application app, Class<? extends Activity> type) throws Exception {
        Intent next;
        // Intents without a component and intents for other screens are consumed and skipped. Each
        // round may wait up to 10 s, and a round that finds nothing fails the test.
        do {
            next = nextStartedActivity(app);
        } while (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /**
     * Asserts that the very next activity the app starts (none passed over) is of that type and
     * returns its intent.
     */
    public static Intent nextStarted(Application app, Class<? extends Activity> type) throws Exception {
        Intent next = nextStartedActivity(app);
        // Unlike started, nothing is skipped: any other screen fails here.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** As nextStarted, then builds that screen from its intent and returns it set up. */
    public static <T extends Activity> T openNext(Application app, Class<T> type) throws Exception {
        // Builds the screen from the started intent, so its extras arrive as the app sent them.
        return Robolectric.buildActivity(type, nextStarted(app, type)).setup().get();
    }

    /** The first view, this one or one under it, that passes the test, or null. */
    public static View first(View view, Predicate<View> test) {
        // Depth-first, parent before children and children in index order: if a layout's first
        // child and a later nested child both pass the test, the first child is returned.
        if (test.test(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), test);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The view under this one that shows that text, or null. */
    public static View withText(View view, String text) {
        // Compares the whole text exactly, so partial text or different case is not found.
        return first(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The first view of that type, this one or one under it, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // cast of null returns null, so when nothing matches the result is null.
        return type.cast(first(view, type::isInstance));
    }

    /** Taps the entry of that text in the option dialog shown under the tag. */
    public static void choose(BaseActivity activity, String tag, String text) throws Exception {
        // Waits until the dialog is shown and holds the entry, because both appear after delays.
        waitAsTimePasses(() -> activity.getOptionDialogManager().findDialog(tag) != null
                && withText(activity.getOptionDialogManager().findDialog(tag), text) != null);
        // Looks the dialog up again rather than keeping a reference to it.
        withText(activity.getOptionDialogManager().findDialog(tag), text).performClick();
        // Lets the dialog's closing delays pass before the test goes on.
        later();
    }

    /** The text of the last message toast, or null. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The app's toasts use their own view, so the text is read from its message view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.mbMessage)).getText().toString();
    }

    /** The item of that name in the folder (0: the top level) as the signed-in user sees it, or null. */
    public static JSONItem item(Context context, long folderId, String name) {
        // Searches only the items this one call returns, and the first item with that name wins.
        for (JSONItem item : NetworkManager.initInstance(context).getFolderItems(folderId, "all", 0, 100, e -> true).items)
            if (name.equals(item.name))
                return item;
        return null;
    }

    /** The file of that name in the folder as the signed-in user sees it; fails when there is none. */
    public static FileItem file(Context context, long folderId, String name) {
        JSONItem item = item(context, folderId, name);
        // A missing file fails the test with its name as the message.
        if (item == null)
            throw new AssertionError(name);
        return item.convertToFile();
    }

    /**
     * Posts a web page's form as the WebView would and returns the JSON the answer page hands to
     * the "fangcloud" bridge, or null when the page answers with the form again.
     */
    public static String submitForm(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Sends the form as a POST of UTF-8 url-encoded text.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // Reads until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        String page = body.toString("UTF-8");
        int start = page.indexOf("<pre id=\"result\">");
        // A page without the result block is the form again.
        if (start < 0)
            return null;
        // 17 is the length of the opening pre tag, so the JSON starts right after that tag and
        // runs to the next closing pre tag.
        String json = page.substring(start + 17, page.indexOf("</pre>", start));
        // &amp; is undone last, so an escaped "&amp;quot;" becomes the text "&quot;" rather than a
        // quote character.
        return json.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /**
     * Robolectric's ActivityManager has no app task; the app reads its top activity from one
     * (AppStateManager.isTopActivity).
     */
    private static void trackTopActivity(Application app) {
        // The task and the callback share one info object, and each resume overwrites its top
        // activity.
        final ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ((ShadowAppTask) org.robolectric.shadow.api.Shadow.extract(task)).setTaskInfo(info);
        // The app's task list holds only this task.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(task));
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Only resumes matter for the top activity; the other callbacks are left empty.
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

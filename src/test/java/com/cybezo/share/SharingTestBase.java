package com.cybezo.share;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Message;
import com.cybezo.model.item.JSONItem;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.network.NetworkManager;
import com.cybezo.testing.TestCloud;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alice signed in against a fresh stub server, with a plain screen to start the sharing screens
 * from through CybezoRedirector.
 */
public abstract class SharingTestBase {
    protected static final long DOCS = 301;
    protected Application app;
    protected StubServer server;
    protected Activity host;
    protected NetworkManager network;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestCloud.start(app);
        signIn("alice@acme.test", "alice123");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    protected void signIn(String login, String password) {
        TestCloud.signIn(app, login, password);
        network = NetworkManager.initInstance(app);
    }

    /** The item of that name in the folder (0: the top level), as the signed-in user sees it. */
    protected JSONItem item(long folderId, String name) {
        for (JSONItem item : network.getFolderItems(folderId, "all", 0, 100, e -> true).items)
            if (name.equals(item.name))
                return item;
        throw new AssertionError(name + " not found");
    }

    /** The signed-in user's newest message of that kind. */
    protected Message message(MessageType type) {
        List<Message> messages = network.getMessages(type, 1, e -> true).messages;
        return messages.get(0);
    }

    /** Builds the screen the app asked for last and returns it set up. */
    protected <T extends Activity> T next(Class<T> screen) throws Exception {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** The intent of the screen the app asked for last. */
    protected Intent started(Class<? extends Activity> screen) throws Exception {
        Intent intent = TestCloud.nextStartedActivity(app);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the entry of that text in the option dialog shown under the tag. */
    protected static void choose(BaseActivity activity, String tag, String text) throws Exception {
        waitFor(() -> activity.getOptionDialogManager().findDialog(tag) != null);
        withText(activity.getOptionDialogManager().findDialog(tag), text).performClick();
        waitFor(() -> true);
    }

    protected static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Runs the main looper with the clock moving on (dialogs close after a delay), 10 s at most. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in 10 s");
    }
}

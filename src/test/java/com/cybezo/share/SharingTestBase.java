package com.cybezo.share;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cybezo.model.Message;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.network.NetworkManager;
import com.cybezo.testing.TestCloud;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Alice signed in against a fresh stub server, with a plain screen to start the sharing screens
 * from through CybezoRedirector.
 */
public abstract class SharingTestBase {
    protected static final long DOCS = 301;
    @Rule
    public final TestCloud cloud = new TestCloud();
    protected final Application app = cloud.app;
    protected Activity host;
    protected NetworkManager network;

    @Before
    public void setUp() throws Exception {
        signIn("alice@acme.test", "alice123");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected void signIn(String login, String password) {
        TestCloud.signIn(app, login, password);
        network = NetworkManager.initInstance(app);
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
}

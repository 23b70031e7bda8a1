package com.cybezo.share;

import android.app.Activity;
import android.app.Application;

import com.cybezo.model.Message;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.network.NetworkManager;
import com.cybezo.testing.TestCloud;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * Alice signed in against a fresh stub server, with a plain screen to start the sharing screens
 * from through CybezoRedirector.
 */
public abstract class SharingTestBase {
    /**
     * The folder readme.txt lies in, in the seed data.
     */
    protected static final long DOCS = 301;
    @Rule
    public final TestCloud cloud = new TestCloud("alice@acme.test", "alice123");
    protected final Application app = cloud.app;
    protected Activity host;
    protected NetworkManager network;

    @Before
    public void setUp() throws Exception {
        network = NetworkManager.initInstance(app);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The signed-in user's newest message of that kind. */
    protected Message message(MessageType type) {
        List<Message> messages = network.getMessages(type, 1, e -> true).messages;
        // Throws when the user has no message of that kind; the list's first entry is the newest.
        return messages.get(0);
    }
}

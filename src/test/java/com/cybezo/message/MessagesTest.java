package com.cybezo.message;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cybezo.MainActivity;
import com.cybezo.comments.FileCommentMessageActivity;
import com.cybezo.network.NetworkManager;
import com.cybezo.testing.TestCloud;
import com.cybezo.zsyp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.cybezo.testing.TestCloud.waitFor;
import static com.cybezo.testing.TestCloud.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * G7: Bob comments on Alice's file; Alice sees the message, its count on the tab, opens it and
 * marks all read.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Rule
    public final TestCloud cloud = new TestCloud("bob@acme.test", "bob123");
    private final Application app = cloud.app;

    @Before
    public void setUp() throws Exception {
        NetworkManager.initInstance(app).createFileTextComment(401L, "looks good", e -> true);
        TestCloud.signIn(app, "alice@acme.test", "alice123");
    }

    @Test
    public void listsOpensAndMarksAllRead() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_messages).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HomeMessageFragment tab = (HomeMessageFragment) main.getSupportFragmentManager().findFragmentByTag("home_messages");
        final MessageListFragment all = tab.getCurrentListFragment();
        final TextView badge = main.findViewById(R.id.main_message_badge);
        waitFor(() -> all.messages.size() == 1 && badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        assertEquals("readme.txt", ((TextView) all.listView.getAdapter().getView(0, null, all.listView).findViewById(R.id.title)).getText().toString());

        // a row opens the message's screen
        all.listView.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FileCommentMessageActivity.class.getName(), open.getComponent().getClassName());

        tab.confirmMarkAllRead();
        waitFor(() -> main.getOptionDialogManager().findDialog("pop") != null);
        withText(main.getOptionDialogManager().findDialog("pop"), app.getString(R.string.ok)).performClick();
        waitFor(() -> badge.getVisibility() == View.GONE && all.messages.get(0).getUnread_count() == 0);
    }
}

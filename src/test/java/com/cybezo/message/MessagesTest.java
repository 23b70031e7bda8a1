/*
 * setUp creates two file comments while signed in as the rule's user, one with mention markup,
 * then signs in as the recipient. The test opens the messages tab on the home activity, waits for
 * both messages and the badge, and checks the row texts through content(). It then opens the first
 * row and confirms mark-all-read through the dialog tagged pop, waiting until the badge hides and
 * the first message shows no unread.
 */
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
 * Bob comments on two of Alice's files, once mentioning her; Alice sees the messages, their count
 * on the tab, opens one and marks all read.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Rule
    public final TestCloud cloud = new TestCloud("bob@acme.test", "bob123");
    private final Application app = cloud.app;

    @Before
    public void setUp() throws Exception {
        NetworkManager.initInstance(app).createFileTextComment(401L, "looks good", e -> true);
        // The mention markup names user id 11, and the list later shows it as a plain @ mention
        // behind the at-you prefix.
        NetworkManager.initInstance(app).createFileTextComment(403L, "@[11:Alice] new colours", e -> true);
        TestCloud.signIn(app, "alice@acme.test", "alice123");
    }

    /** The text of the row whose title is that file's name. */
    private static String content(MessageListFragment list, String title) {
        // Each row is built fresh with a null convertView, so the loop sees every adapter
        // position, not only rows laid out on screen. null is returned when no row has that title.
        for (int i = 0; i < list.listView.getAdapter().getCount(); i++) {
            View row = list.listView.getAdapter().getView(i, null, list.listView);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString()))
                return ((TextView) row.findViewById(R.id.message)).getText().toString();
        }
        return null;
    }

    @Test
    public void listsOpensAndMarksAllRead() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_messages).performClick();
        // Switching tabs commits a fragment transaction on the main looper, and idling it makes
        // the fragment findable by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        HomeMessageFragment tab = (HomeMessageFragment) main.getSupportFragmentManager().findFragmentByTag("home_messages");
        final MessageListFragment all = tab.getCurrentListFragment();
        final TextView badge = main.findViewById(R.id.main_message_badge);
        waitFor(() -> all.messages.size() == 2 && badge.getVisibility() == View.VISIBLE);
        // The badge counts the two unread messages.
        assertEquals("2", badge.getText().toString());
        // Only the comment that mentions Alice is marked so.
        assertEquals("Bob: looks good", content(all, "readme.txt"));
        assertEquals(app.getString(R.string.someone_at_you_with_bracket) + "Bob: @Alice new colours", content(all, "logo.png"));

        // a row opens the message's screen
        all.listView.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FileCommentMessageActivity.class.getName(), open.getComponent().getClassName());

        // Mark-all-read first asks for confirmation in a dialog, which is then answered through
        // its OK entry.
        tab.confirmMarkAllRead();
        waitFor(() -> main.getOptionDialogManager().findDialog("pop") != null);
        withText(main.getOptionDialogManager().findDialog("pop"), app.getString(R.string.ok)).performClick();
        // Polling covers the asynchronous request; the badge must hide and the first row's unread
        // count must drop to 0.
        waitFor(() -> badge.getVisibility() == View.GONE && all.messages.get(0).getUnread_count() == 0);
    }
}

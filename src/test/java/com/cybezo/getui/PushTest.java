/*
 * Delivers a push through the broadcast the push SDK would send and checks both outcomes. With the
 * app in the background, a notification is posted whose tap opens the file comment screen and
 * whose swipe-away empties the sender's record. With the app in front, a popup activity is started
 * instead, and its OK button opens the same screen and finishes the popup. push() is the single
 * entry for both tests and drains the main looper, so the receiver has run before any assertion.
 */
package com.cybezo.getui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cybezo.MainActivity;
import com.cybezo.comments.FileCommentMessageActivity;
import com.cybezo.testing.TestCloud;
import com.cybezo.zsyp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A message pushed the way the push SDK delivers it (action 10001 with the JSON payload).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A comment message on file_401 with unread_count 1; both tests expect it to route to
     * FileCommentMessageActivity.
     */
    private static final String PAYLOAD = "{\"id\": 9001, \"type\": \"comment\", \"unread_count\": 1, "
            + "\"object_typed_id\": \"file_401\", \"modified_at\": 1700000000, \"message_content\": \"Bob commented on readme.txt\"}";
    @Rule
    public final TestCloud cloud = new TestCloud("alice@acme.test", "alice123");
    private final Application app = cloud.app;
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void push() {
        // The payload travels as raw bytes under the payload extra, with the action code 10001
        // beside it.
        app.sendBroadcast(new Intent("com.igexin.sdk.action.cybezo").putExtra("action", 10001).putExtra("payload", PAYLOAD.getBytes()));
        // Broadcast delivery is queued on the main looper, and idling it runs the receiver before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inTheBackgroundPostsANotificationThatOpensTheMessage() {
        // An activity that has been started, paused and stopped leaves nothing of the app visible.
        // The extra second of looper time lets delayed tasks queued during that sequence run
        // before the push arrives.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        push();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FileCommentMessageActivity.class.getName(), open.getComponent().getClassName());

        // swiping it away reaches NotifyDeleteBroadcast, which forgets it
        app.sendBroadcast(shadowOf(notification.deleteIntent).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The static sentNotifications collection must be empty once the delete broadcast has been
        // handled.
        assertTrue(NotifyCationSender.sentNotifications.isEmpty());
    }

    @Test
    public void inTheForegroundShowsThePopupThatOpensTheMessage() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        // The running-task list is faked so that its top activity is MainActivity, which is what
        // this test relies on to make the push arrive in the foreground.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        push();
        Intent popup = TestCloud.started(app, MessageNotifyDialog.class);
        // In the foreground case no notification is posted at all.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        MessageNotifyDialog dialog = Robolectric.buildActivity(MessageNotifyDialog.class, popup).setup().get();
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals(FileCommentMessageActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }
}

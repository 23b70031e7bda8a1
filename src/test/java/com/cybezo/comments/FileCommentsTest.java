/*
 * Drives the file comment screens under Robolectric against a test cloud signed in as the file's
 * owner. Each case opens a screen by catching the intent the app's own launch code starts and
 * building the activity from it. It then acts on the views and polls with waitAsTimePasses until
 * the server's comments, read back through NetworkManager, and the rows on screen agree. Voice
 * cases grant the microphone permission, switch to voice input and hold the talk button for real
 * time. Later checks in a case depend on the comments the earlier steps created.
 */
package com.cybezo.comments;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.contacts.addcontact.CollabFolderAtContact;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.fileload.VoiceFileLoadManager;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.folderlist.filemenuibar.business.ItemOperatorHelper;
import com.cybezo.model.Message;
import com.cybezo.model.Review;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.network.NetworkManager;
import com.cybezo.preview.CommentMessageBrowserActivity;
import com.cybezo.review.holder.ReviewInfoHolder;
import com.cybezo.testing.TestCloud;
import com.cybezo.zsyp.R;
import com.renvanix.download.OnDownloadUpdateListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.cybezo.comments.CommentScreens.*;
import static com.cybezo.testing.TestCloud.file;
import static com.cybezo.testing.TestCloud.choose;
import static com.cybezo.testing.TestCloud.toastText;
import static com.cybezo.testing.TestCloud.waitAsTimePasses;
import static com.cybezo.testing.TestCloud.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Comments on a file in the collaboration folder Docs (Alice owns it, Bob edits).
 */
@RunWith(RobolectricTestRunner.class)
public class FileCommentsTest {
    /**
     * JUnit makes a new test instance, and so a new rule, for every case.
     */
    @Rule
    public final TestCloud cloud = new TestCloud("alice@acme.test", "alice123").withStorage();
    private final Application app = cloud.app;

    /** Opens a file's comments the way its row and its preview do. */
    private FileCommentListActivity open(FileItem item) throws Exception {
        Activity host = host();
        // The host does what a tap on the file's row does; the started intent is then used to
        // build the screen, so it gets the same extras as a real launch.
        ItemOperatorHelper.openFileInFolder(host, item, null);
        FileCommentListActivity screen = Robolectric.buildActivity(FileCommentListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Opening is asynchronous; the case begins only once the comment area has become visible.
        waitAsTimePasses(() -> screen.findViewById(R.id.comment_content).getVisibility() == View.VISIBLE);
        return screen;
    }

    private Review[] onServer(FileItem item) {
        // Reads the stored comments directly, so assertions check what the server kept, not only
        // what the list draws.
        return NetworkManager.initInstance(app).getComments(item.getId(), e -> true).comments;
    }

    private void touch(View view, int action) {
        // Down and up both land at (5, 5), inside the button, so the release counts as letting go
        // on it.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
    }

    /** With the microphone allowed, switches to voice input and holds the talk button that long. */
    private void holdToTalk(FileCommentListActivity screen, long millis) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.findViewById(R.id.audio_send).performClick();
        View talk = screen.findViewById(R.id.btn_rcd);
        touch(talk, MotionEvent.ACTION_DOWN);
        // Zero means the release follows the press at once, which the too-short case relies on;
        // 1100 gives the voice of length 1 in the first case.
        if (millis > 0)
            Thread.sleep(millis);
        touch(talk, MotionEvent.ACTION_UP);
    }

    @Test
    public void mentionsPostsTextAndVoicePlaysAndDeletes() throws Exception {
        FileItem readme = file(app, DOCS, "readme.txt");
        FileCommentListActivity screen = open(readme);

        // "@" offers the file's collaborators (Bob, not Carol); the pick comes back as a mention
        input(screen).append("@");
        // Typing "@" starts the people picker for a result; the picker is built from that intent
        // and its chosen result is handed back to the comment screen.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        CollabFolderAtContact people = Robolectric.buildActivity(CollabFolderAtContact.class, picker.intent).setup().get();
        Intent picked = pick(people, "Bob");
        // Someone who is not a collaborator of the folder must not be offered.
        assertNull(withText(people.getWindow().getDecorView(), "Carol"));
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        input(screen).append("please check");
        screen.findViewById(R.id.btn_send).performClick();
        // Sending is asynchronous, so the wait covers both the server and the list.
        waitAsTimePasses(() -> onServer(readme).length == 1 && rows(screen) == 1);
        // The pick is inserted as an @[id:name] token ahead of the typed text.
        assertEquals("@[12:Bob] please check", onServer(readme)[0].content);

        // hold to talk for a second: a voice comment
        holdToTalk(screen, 1100);
        // A hold of 1100 ms is stored with a voice_length of 1.
        waitAsTimePasses(() -> onServer(readme).length == 2 && rows(screen) == 2);
        Review voice = onServer(readme)[1];
        assertTrue(voice.is_voice);
        assertEquals(1, voice.voice_length);

        // tapping it fetches the recording and plays it
        ListView list = comments(screen);
        // Header views come before the comment rows, so the second comment is at header count + 1;
        // the row's tag is its holder.
        ReviewInfoHolder holder = (ReviewInfoHolder) list.getChildAt(list.getHeaderViewsCount() + 1).getTag();
        holder.voiceFrame.performClick();
        // The download is expected in the temp cache under the name toOggName derives from the
        // voice's storage path.
        File played = new File(CybezoFileCache.getTempCacheDir(), CybezoFileCache.toOggName(voice.voice_storage_path_ogg));
        // Waits until the file has grown past 44 bytes and the row's voice animation is running.
        waitAsTimePasses(() -> played.length() > 44 && ((AnimationDrawable) holder.voiceImg.getDrawable()).isRunning());

        // one's own comment can be deleted
        longPress(screen, 0);
        choose(screen, "pop", app.getString(R.string.delete));
        choose(screen, "pop", app.getString(R.string.ok));
        waitAsTimePasses(() -> onServer(readme).length == 1 && rows(screen) == 1);
        assertTrue(onServer(readme)[0].is_voice);
    }

    @Test
    public void theMentionPickerTurnedWhileLoadingShowsTheCollaborators() throws Exception {
        FileCommentListActivity screen = open(file(app, DOCS, "readme.txt"));
        input(screen).append("@");
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        ActivityController<CollabFolderAtContact> people = Robolectric.buildActivity(CollabFolderAtContact.class, picker.intent).create();
        // Recreating right after create rebuilds the picker while its collaborator load is still
        // pending; the new instance must still list them.
        people.recreate(); // turned while the collaborators load
        waitAsTimePasses(() -> withText(people.get().getWindow().getDecorView(), "Bob") != null);
    }

    @Test
    public void aVoiceAskedForAgainWhileItDownloadsReachesTheLaterListener() throws Exception {
        FileItem readme = file(app, DOCS, "readme.txt");
        File recording = new File(app.getCacheDir(), "recording.spx");
        // Only the size matters here: the later listener must be told of a file of exactly these
        // 4096 bytes.
        Files.write(recording.toPath(), new byte[4096]);
        NetworkManager.initInstance(app).createFileVoiceComment(readme.getId(), recording.getPath(), 1, e -> true);
        Review voice = onServer(readme)[0];

        // The first listener counts down downloading on its first progress report and then blocks
        // on release. This holds the download open while the second request is made.
        CountDownLatch downloading = new CountDownLatch(1), release = new CountDownLatch(1);
        // -1 means "not heard yet", since any real length is at least 0.
        long[] heard = {-1}; // the size of the file the later listener is told of
        VoiceFileLoadManager voices = VoiceFileLoadManager.getInstance(app);
        voices.loadReviewVoice(voice, new VoiceListener() {
            @Override
            public void onProgress(long total, long current) {
                downloading.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // The 10-second bound fails the case instead of hanging if no progress is ever reported.
        assertTrue(downloading.await(10, TimeUnit.SECONDS));
        voices.loadReviewVoice(voice, new VoiceListener() {
            @Override
            public void onFinished(String path, boolean downloaded) {
                heard[0] = new File(path).length();
            }
        });
        release.countDown();
        waitAsTimePasses(() -> heard[0] >= 0);
        // The later listener gets the finished file of the one download, with the uploaded size.
        assertEquals(4096, heard[0]);
    }

    /** Hears nothing until a case overrides what it waits for. */
    private static class VoiceListener implements OnDownloadUpdateListener {
        public void onProgress(long total, long current) {
        }

        public void onFinished(String path, boolean downloaded) {
        }

        public void onFailed(Exception e) {
        }

        public void onCanceled() {
        }
    }

    @Test
    public void anEmptyCommentOrATooShortVoiceIsNotSent() throws Exception {
        FileItem readme = file(app, DOCS, "readme.txt");
        FileCommentListActivity screen = open(readme);
        send(screen, "");
        // No progress box means sending an empty comment started no request.
        assertFalse(MessageBoxFactory.isProgressShowing());

        holdToTalk(screen, 0);
        waitAsTimePasses(() -> ShadowToast.getLatestToast() != null);
        // An immediate release is rejected with the too-short toast.
        assertEquals(app.getString(R.string.button_press_too_short), toastText());
        // The half-second pause gives any stray upload time to arrive before the server is checked
        // for zero comments.
        Thread.sleep(500);
        assertEquals(0, onServer(readme).length);
    }

    @Test
    public void anotherUsersCommentOffersNoDelete() throws Exception {
        FileItem readme = file(app, DOCS, "readme.txt");
        // The owner comments first; the file is then fetched again as the second user before
        // opening it.
        NetworkManager.initInstance(app).createFileTextComment(readme.getId(), "from the owner", e -> true);
        TestCloud.signIn(app, "bob@acme.test", "bob123");
        FileCommentListActivity screen = open(file(app, DOCS, "readme.txt"));
        waitAsTimePasses(() -> rows(screen) == 1);
        View menu = longPress(screen, 0);
        // The menu on another user's comment offers copy but not delete.
        assertNotNull(withText(menu, app.getString(R.string.copy)));
        assertNull(withText(menu, app.getString(R.string.delete)));
    }

    @Test
    public void opensTheCommentsOfAMessage() throws Exception {
        TestCloud.signIn(app, "bob@acme.test", "bob123");
        // Another user comments on the file so that the owner gets a comment message; the owner
        // then signs back in and takes the first comment message.
        NetworkManager.initInstance(app).createFileTextComment(401L, "seen it", e -> true);
        TestCloud.signIn(app, "alice@acme.test", "alice123");
        Message message = NetworkManager.initInstance(app).getMessages(MessageType.comment, 1, e -> true).messages.get(0);

        Activity host = host();
        CybezoRedirector.startFileCommentMessage(host, message);
        FileCommentMessageActivity screen = Robolectric.buildActivity(FileCommentMessageActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitAsTimePasses(() -> rows(screen) == 1);
        // The screen shows the file's name in its header, and the first row after the header views
        // holds the comment's text.
        assertEquals("readme.txt", ((TextView) screen.findViewById(R.id.album_name)).getText().toString());
        assertEquals("seen it", ((TextView) comments(screen).getChildAt(comments(screen).getHeaderViewsCount()).findViewById(R.id.desc)).getText().toString());

        screen.findViewById(R.id.item_info).performClick();
        // Tapping the file's info row opens the comment message browser.
        assertEquals(CommentMessageBrowserActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}

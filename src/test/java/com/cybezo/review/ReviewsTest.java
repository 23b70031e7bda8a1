/*
 * Covers review requests under Robolectric against a test cloud. One case creates a review through
 * the request screen. The others send a review through NetworkManager and work with the detail and
 * edit screens. sendReview posts as the owner, then signs in as a reviewer and reads the review id
 * from the first review message, so callers continue as the reviewer and must sign back in to act
 * as the owner. Screens are built from the intents the app's launch code starts, and the cases
 * poll with waitAsTimePasses until the asynchronous loading or saving shows. Server state is
 * checked afterwards through NetworkManager.
 */
package com.cybezo.review;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.contacts.addcontact.AddReviewerActivity;
import com.cybezo.contacts.addcontact.ReviewDetailAtMember;
import com.cybezo.contacts.addcontact.common.AddMemberFragment;
import com.cybezo.folderlist.filemenuibar.business.ItemOperatorHelper;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Message;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.network.NetworkManager;
import com.cybezo.preview.SimpleBrowserActivity;
import com.cybezo.testing.TestCloud;
import com.cybezo.widget.view.DateTimeSet;
import com.cybezo.zsyp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import static com.cybezo.comments.CommentScreens.*;
import static com.cybezo.testing.TestCloud.file;
import static com.cybezo.testing.TestCloud.choose;
import static com.cybezo.testing.TestCloud.toastText;
import static com.cybezo.testing.TestCloud.waitAsTimePasses;
import static com.cybezo.testing.TestCloud.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alice asks colleagues to review files in Docs; they discuss it; she edits and
 * completes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {
    /**
     * Unlike the comment tests, this cloud is built without storage.
     */
    @Rule
    public final TestCloud cloud = new TestCloud("alice@acme.test", "alice123");
    private final Application app = cloud.app;

    /** Alice sends the files for review; returns the review's id. */
    private long sendReview(String name, Long[] reviewers, String... files) {
        DataTypes.SendReviewAction action = new DataTypes.SendReviewAction();
        action.name = name;
        // The files are given as typed item ids and the reviewers as ids, each copied into a
        // mutable list.
        action.item_typed_ids = new ArrayList<>(Arrays.asList(files));
        action.reviewers = new ArrayList<>(Arrays.asList(reviewers));
        // Asserting success here keeps a failed send from surfacing later as a missing message.
        assertTrue(NetworkManager.initInstance(app).sendReviewAction(action, e -> true).success);
        // The review message is read from the reviewer's side, so the method returns signed in as
        // the reviewer.
        TestCloud.signIn(app, "bob@acme.test", "bob123");
        return reviewMessage().getReviewID();
    }

    private Message reviewMessage() {
        return NetworkManager.initInstance(app).getMessages(MessageType.review, 1, e -> true).messages.get(0);
    }

    private ReviewDetailNewActivity openDetail(Message message) throws Exception {
        Activity host = host();
        CybezoRedirector.startReviewDetailNew(host, message);
        ReviewDetailNewActivity screen = Robolectric.buildActivity(ReviewDetailNewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The detail screen counts as loaded once its due date line is shown and its comment list
        // has an adapter.
        waitAsTimePasses(() -> screen.findViewById(R.id.died_line).isShown() && comments(screen).getAdapter() != null);
        return screen;
    }

    /** Taps the add cell of the reviewer grid and picks these people in the people picker. */
    private void pickReviewers(Activity screen, AddMemberFragment members, int addCell, Contact... people) {
        ((GridView) members.getView()).performItemClick(null, addCell, 0);
        // The add cell's position depends on the members already in the grid: callers pass 0 on a
        // new request and 1 when one reviewer is already listed.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AddReviewerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The chosen contacts come back under "Select_ContactsList", the extra the grid's screen
        // reads.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("Select_ContactsList", new ArrayList<>(Arrays.asList(people))));
    }

    @Test
    public void requestsAReviewOfSelectedFiles() throws Exception {
        Activity host = host();
        ItemOperatorHelper.reviewFiles(host, file(app, DOCS, "readme.txt"), file(app, DOCS, "logo.png"));
        RequestReviewActivity screen = Robolectric.buildActivity(RequestReviewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.actionbar_text_button).performClick();
        // Sending before any reviewer is added is refused with a toast.
        assertEquals(app.getString(R.string.must_add_one_or_more_reviewer), toastText());

        // the files under review, an image opening among the images
        screen.findViewById(R.id.file_count).performClick();
        RequestReviewFileList files = Robolectric.buildActivity(RequestReviewFileList.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) files.findViewById(R.id.listView);
        waitAsTimePasses(() -> rows.getChildCount() == 2);
        // Row 1 is the second file, the image, which opens the image browser with the item in the
        // ItemInfo extra.
        rows.getChildAt(1).performClick();
        Intent browser = shadowOf(files).getNextStartedActivity();
        assertEquals(SimpleBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("logo.png", ((FileItem) browser.getSerializableExtra("ItemInfo")).getName());

        pickReviewers(screen, screen.addMemberFragment, 0, colleague(app, "bob@acme.test"));
        ((EditText) screen.findViewById(R.id.review_name)).setText("Launch check");
        screen.findViewById(R.id.actionbar_text_button).performClick();
        // A successful send finishes the request screen.
        waitAsTimePasses(screen::isFinishing);

        TestCloud.signIn(app, "bob@acme.test", "bob123");
        // The invitation is checked from the reviewer's side: it carries the typed name and is
        // marked as an invitation.
        Message.ReviewBundle invitation = reviewMessage().getMessageContent(Message.ReviewBundle.class);
        assertEquals("Launch check", invitation.review_name);
        assertTrue(invitation.is_review_invitation);
    }

    @Test
    public void discussesAReview() throws Exception {
        // Three files and two reviewers; from here on the case runs as a reviewer.
        long id = sendReview("Q3 docs", new Long[]{12L, 13L}, "file_401", "file_403", "file_402");
        ReviewDetailNewActivity screen = openDetail(reviewMessage());
        assertEquals("Q3 docs", ((TextView) screen.findViewById(R.id.review_name)).getText().toString());
        assertEquals("Alice", ((TextView) screen.findViewById(R.id.inviter)).getText().toString());
        // two files shown, a divider between them, and a link to all three
        assertEquals(3, ((LinearLayout) screen.findViewById(R.id.file_item_list)).getChildCount());
        screen.findViewById(R.id.lin_file_count).performClick();
        ReviewDetailFileList all = Robolectric.buildActivity(ReviewDetailFileList.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // The full list reached from the link holds all three files.
        assertEquals(3, ((ListView) all.findViewById(R.id.listView)).getCount());

        send(screen, "Page 2 needs work");
        // The comment must reach both the list and the server before the next step.
        waitAsTimePasses(() -> rows(screen) == 1 && NetworkManager.initInstance(app).getReviewComments(id, e -> true).review_comments.length == 1);

        // "@" offers the review's members
        input(screen).setText("");
        input(screen).append("@");
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        ReviewDetailAtMember people = Robolectric.buildActivity(ReviewDetailAtMember.class, picker.intent).setup().get();
        Intent picked = pick(people, "Carol");
        // This picker offers the review's members, including the one who sent it.
        assertTrue(withText(people.getWindow().getDecorView(), "Alice") != null);
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        screen.findViewById(R.id.btn_send).performClick();
        waitAsTimePasses(() -> rows(screen) == 2);
        // Index 1 is the second comment, the mention.
        assertEquals("@[13:Carol] ", NetworkManager.initInstance(app).getReviewComments(id, e -> true).review_comments[1].content);

        // Deleting row 0 and confirming in the pop menu leaves one comment on screen and on the
        // server.
        longPress(screen, 0);
        choose(screen, "pop", app.getString(R.string.delete));
        choose(screen, "pop", app.getString(R.string.ok));
        waitAsTimePasses(() -> rows(screen) == 1 && NetworkManager.initInstance(app).getReviewComments(id, e -> true).review_comments.length == 1);
    }

    @Test
    public void editsAndCompletesAReviewThatThenTakesNoEdits() throws Exception {
        long id = sendReview("Readme", new Long[]{12L}, "file_401");
        // The reviewer comments, then the owner signs back in, since the edit button is checked
        // from the owner's side.
        NetworkManager.initInstance(app).createReviewTextComment(id, "Read it", e -> true);
        TestCloud.signIn(app, "alice@acme.test", "alice123");
        Message message = reviewMessage();
        ReviewDetailNewActivity detail = openDetail(message);
        View edit = detail.findViewById(R.id.actionbar_text_button);
        assertTrue(edit.isShown());
        edit.performClick();
        // This intent is reused below to build the edit screen twice.
        Intent editing = shadowOf(detail).getNextStartedActivity();

        // Carol joins the reviewers
        EditReviewActivity screen = Robolectric.buildActivity(EditReviewActivity.class, editing).setup().get();
        // On the fresh edit screen the save button starts hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.actionbar_text_button).getVisibility());
        // The add cell is at 1 because one reviewer is listed. The result passes the full list of
        // two, and the server then holds two reviewers.
        pickReviewers(screen, screen.addMemberFragment, 1, colleague(app, "bob@acme.test"), colleague(app, "carol@acme.test"));
        screen.findViewById(R.id.actionbar_text_button).performClick();
        waitAsTimePasses(screen::isFinishing);
        assertEquals(2, NetworkManager.initInstance(app).getReviewInfo(id, id, e -> true).reviewers.length);

        // complete it
        EditReviewActivity again = Robolectric.buildActivity(EditReviewActivity.class, editing).setup().get();
        again.findViewById(R.id.end_review).performClick();
        choose(again, "pop", app.getString(R.string.ok));
        waitAsTimePasses(again::isFinishing);
        assertTrue(NetworkManager.initInstance(app).getReviewInfo(id, id, e -> true).is_complete);

        // Reopening from the same message, a completed review shows neither the edit button nor
        // the comment input.
        ReviewDetailNewActivity closed = openDetail(message);
        assertEquals(View.GONE, closed.findViewById(R.id.actionbar_text_button).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.layout_input).getVisibility());
    }

    @Test
    public void aDueDatePickerOpenWhenTheScreenTurnsClosesAndOpensAgain() throws Exception {
        long id = sendReview("Readme", new Long[]{12L}, "file_401");
        NetworkManager.initInstance(app).createReviewTextComment(id, "Read it", e -> true);
        TestCloud.signIn(app, "alice@acme.test", "alice123");
        ReviewDetailNewActivity detail = openDetail(reviewMessage());
        detail.findViewById(R.id.actionbar_text_button).performClick();
        ActivityController<EditReviewActivity> editing = Robolectric.buildActivity(EditReviewActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        DateTimeSet due = editing.get().findViewById(R.id.dateset);
        // The first child of the due date row opens the picker under the tag "dataSelected".
        due.getChildAt(0).performClick();
        waitAsTimePasses(() -> editing.get().getSupportFragmentManager().findFragmentByTag("dataSelected") != null);

        // turned: the picker that lost its listener is gone, and a new one reports the date
        editing.recreate();
        waitAsTimePasses(() -> editing.get().getSupportFragmentManager().findFragmentByTag("dataSelected") == null);
        // The row is looked up again, because the old view belongs to the destroyed activity.
        DateTimeSet turned = editing.get().findViewById(R.id.dateset);
        turned.getChildAt(0).performClick();
        waitAsTimePasses(() -> editing.get().getSupportFragmentManager().findFragmentByTag("dataSelected") != null);
        DialogFragment picker = (DialogFragment) editing.get().getSupportFragmentManager().findFragmentByTag("dataSelected");
        ((android.app.DatePickerDialog) picker.getDialog()).updateDate(2099, 0, 31);
        ((android.app.DatePickerDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button reports through the new picker's listener, and the row shows the
        // date as 2099-01-31.
        waitAsTimePasses(() -> "2099-01-31".equals(turned.getText()));
    }
}

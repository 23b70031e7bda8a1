/*
 * Drives the Docs folder's collaborator screens end to end under Robolectric against the test
 * server from SharingTestBase. Each test opens SendCollabActivity the way the file menu does and
 * waits for its inside page to fill. It then taps through the detail, role, invite and message
 * screens. Results from finished child screens are handed back by hand with receiveResult, since
 * under Robolectric a finished child's result does not reach its parent on its own. What the pages
 * list is checked against the server's collaborator list read through network. Some tests first
 * sign in as another user, which changes what the screens offer.
 */
package com.cybezo.collab;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cybezo.CybezoRedirector;
import com.cybezo.contacts.addcontact.common.AddMemberFragment;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.folderlist.folderbrowser.FileBrowserActivity;
import com.cybezo.model.Collaber;
import com.cybezo.model.Contact;
import com.cybezo.model.Message;
import com.cybezo.model.User;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.share.SharingTestBase;
import com.cybezo.zsyp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.app.Activity.RESULT_OK;
import static com.cybezo.testing.TestCloud.choose;
import static com.cybezo.testing.TestCloud.item;
import static com.cybezo.testing.TestCloud.nextStarted;
import static com.cybezo.testing.TestCloud.openNext;
import static com.cybezo.testing.TestCloud.signIn;
import static com.cybezo.testing.TestCloud.useServer;
import static com.cybezo.testing.TestCloud.waitAsTimePasses;
import static com.cybezo.testing.TestCloud.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A folder's collaborators, a collaborator's detail, inviting colleagues and outside
 * users, and accepting an invitation from its message.
 */
@RunWith(RobolectricTestRunner.class)
public class CollabTest extends SharingTestBase {

    private static String name(Collaber c) {
        // A Collaber holds a department, a group or a user, tested in that order, so a
        // department's name wins even if user is also set.
        return c.isDepartment() ? c.department.getName() : c.isGroup() ? c.group.getName() : c.user.getName();
    }

    private static List<String> names(CollabMemberFragment page) {
        // Keeps the order of the page's collabers, because tests compare it with Arrays.asList.
        List<String> names = new ArrayList<>();
        for (Collaber c : page.collabers)
            names.add(name(c));
        return names;
    }

    /** The collaborators of Docs on the server. */
    private List<String> onServer() {
        List<String> names = new ArrayList<>();
        // Reads the server's list, not the screen's.
        for (Collaber c : network.getCollabInfoOnItem(DOCS, e -> true).collab_users_info)
            names.add(name(c) + ":" + c.final_role);
        return names;
    }

    private static CollabMemberFragment page(SendCollabActivity screen, Class<? extends CollabMemberFragment> kind) {
        // Only fragments already attached are searched, so this returns null until the page
        // exists. That is why openCollaborators polls for a non-null page.
        for (Object f : screen.getSupportFragmentManager().getFragments())
            if (kind.isInstance(f))
                return (CollabMemberFragment) f;
        return null;
    }

    /** Docs' collaborators, opened as the file menu does. */
    private SendCollabActivity openCollaborators() throws Exception {
        CybezoRedirector.startSendCollabDefault(host, item(app, 0, "Docs").convertToFolder());
        SendCollabActivity screen = openNext(app, SendCollabActivity.class);
        // Returns only once the inside page exists and holds at least one collaber, so callers can
        // read names at once. The outside page may still be empty.
        waitAsTimePasses(() -> page(screen, CollabMemberInsideFragment.class) != null && !page(screen, CollabMemberInsideFragment.class).collabers.isEmpty());
        return screen;
    }

    /** Taps the row of that name and returns the detail screen and the intent that opened it. */
    private CollaberDetailActivity openDetail(CollabMemberFragment page, String name) throws Exception {
        // The name must be on the page. Its index in collabers is used as the list position, so
        // the list must show collabers in that same order.
        int row = names(page).indexOf(name);
        page.listView.performItemClick(null, row, page.adapter.getItemId(row));
        return openNext(app, CollaberDetailActivity.class);
    }

    private void invite(SendCollabActivity screen, int menuEntry) throws Exception {
        // The action-bar text button opens a popup, and choose taps the entry whose text is the
        // given string.
        screen.findViewById(R.id.actionbar_text_button).performClick();
        choose(screen, "pop", app.getString(menuEntry));
    }

    @Test
    public void listsAFoldersCollaboratorsInsideAndOutside() throws Exception {
        SendCollabActivity screen = openCollaborators();
        // This is the fixture's starting state: two users and a group inside, and nobody outside.
        assertEquals(Arrays.asList("Alice", "Bob", "Project X"), names(page(screen, CollabMemberInsideFragment.class)));
        assertTrue(names(page(screen, CollabMemberOutsideFragment.class)).isEmpty());
        CollaberDetailActivity group = openDetail(page(screen, CollabMemberInsideFragment.class), "Project X");
        // The group's detail shows its size through member_by_count, here 2.
        waitAsTimePasses(() -> withText(group.findViewById(R.id.usercontact), app.getString(R.string.member_by_count, 2)) != null);
    }

    @Test
    public void changesARoleThenRemovesTheCollaborator() throws Exception {
        SendCollabActivity screen = openCollaborators();
        CollabMemberFragment inside = page(screen, CollabMemberInsideFragment.class);
        CollaberDetailActivity detail = openDetail(inside, "Bob");
        // Saved before the detail finishes, because receiveResult later needs the intent that
        // started it.
        Intent detailRequest = detail.getIntent();

        detail.findViewById(R.id.lin_collaberrole).performClick();
        CollaberRolesInfoActivity roles = openNext(app, CollaberRolesInfoActivity.class);
        roles.findViewById(R.id.line_role_viewer).performClick();
        roles.findViewById(R.id.actionbar_text_button).performClick();
        // The server is only read after the roles screen has finished, so the new role has been
        // saved by then.
        waitAsTimePasses(roles::isFinishing);
        assertTrue(onServer().contains("Bob:viewer"));

        detail.findViewById(R.id.lin_roles_delete).performClick();
        choose(detail, "pop", app.getString(R.string.ok));
        waitAsTimePasses(detail::isFinishing);
        // Deleting finishes the detail with result code 1000. That same code is then passed to the
        // collaborators screen.
        assertEquals(1000, shadowOf(detail).getResultCode());
        assertEquals(Arrays.asList("Alice:owner", "Project X:viewer"), onServer());
        shadowOf(screen).receiveResult(detailRequest, 1000, shadowOf(detail).getResultIntent());
        // The inside page's list is checked only after the result has been delivered to it.
        assertFalse(names(inside).contains("Bob"));
    }

    @Test
    public void aViewerCannotChangeRolesButCanLeave() throws Exception {
        // While signed in as owner, the test invites user 13 as viewer. It then signs in as Carol
        // and accepts, so she is a viewer when the screen opens.
        network.inviteCollaborators(DOCS, "13:viewer", null, null, e -> true);
        signIn(app, "carol@acme.test", "carol123");
        // The collab id comes from the content bundle of the latest collab message.
        assertTrue(network.acceptCollab(message(MessageType.collab).getMessageContent(Message.CollabItemBundle.class).collab_id, e -> true));
        SendCollabActivity screen = openCollaborators();
        CollabMemberFragment inside = page(screen, CollabMemberInsideFragment.class);

        CollaberDetailActivity bob = openDetail(inside, "Bob");
        // For a viewer, another collaborator's detail hides the arrow and the delete row.
        assertEquals(View.GONE, bob.findViewById(R.id.array_right).getVisibility());
        assertEquals(View.GONE, bob.findViewById(R.id.lin_roles_delete).getVisibility());
        bob.findViewById(R.id.lin_collaberrole).performClick();
        // Tapping the role row starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Her own entry still offers delete, which takes her out of the folder.
        CollaberDetailActivity me = openDetail(inside, "Carol");
        me.findViewById(R.id.lin_roles_delete).performClick();
        choose(me, "pop", app.getString(R.string.ok));
        waitAsTimePasses(me::isFinishing);
        shadowOf(screen).receiveResult(me.getIntent(), shadowOf(me).getResultCode(), shadowOf(me).getResultIntent());
        // After her own removal, the collaborators screen itself sets result code 1002.
        assertEquals(1002, shadowOf(screen).getResultCode());
        // Signs back in as owner, because the server list is read as that user.
        signIn(app, "alice@acme.test", "alice123");
        assertFalse(onServer().contains("Carol:viewer"));
    }

    /** Opens the invite screen from the collaborators, hands it the people picked and the role, and taps Send. */
    private InviterInsideCollaberActivity sendInvite(SendCollabActivity screen, String role, User... picked) throws Exception {
        invite(screen, R.string.invite_insidemember);
        InviterInsideCollaberActivity inviter = openNext(app, InviterInsideCollaberActivity.class);
        ArrayList<Contact> contacts = new ArrayList<>();
        ArrayList<Department> departments = new ArrayList<>();
        // Departments and contacts are split because they travel in separate extras.
        for (User u : picked)
            if (u instanceof Department) departments.add((Department) u);
            else contacts.add((Contact) u);
        // what the people picker and the role picker hand back
        ((AddMemberFragment) inviter.getSupportFragmentManager().findFragmentById(R.id.lin_addMember)).onActivityResult(3, RESULT_OK,
                new Intent().putExtra("Select_ContactsList", contacts).putExtra("Select_DepartmentsList", departments));
        // The role arrives as a plain string such as "editor" under "collaber_roles". Both pickers
        // are skipped by handing their results straight to onActivityResult.
        inviter.onActivityResult(16, RESULT_OK, new Intent().putExtra("collaber_roles", role));
        // Tapping Send goes through the same action-bar button the real screen uses.
        inviter.findViewById(R.id.actionbar_text_button).performClick();
        return inviter;
    }

    @Test
    public void invitesAColleagueAndADepartment() throws Exception {
        Map<String, Contact> contacts = new HashMap<>();
        // Contacts and the department are looked up on the server by name, so the invite carries
        // the same objects the picker would.
        for (Contact c : network.getAllContacts(new HashMap<>(), true, e -> true).contacts)
            contacts.put(c.getName(), c);
        Department east = null;
        for (Department d : network.getDepartmentsList(e -> true).getDepartmentList())
            if ("East".equals(d.getName()))
                east = d;
        SendCollabActivity screen = openCollaborators();
        // Only the department is picked, and the invite screen finishes once the server has it.
        InviterInsideCollaberActivity inviter = sendInvite(screen, "editor", east);
        waitAsTimePasses(inviter::isFinishing);
        assertTrue(onServer().contains("East:editor"));

        // Bob is in already: his invitation fails, is reported, and leaves his role as it was
        InviterInsideCollaberActivity again = sendInvite(screen, "viewer", contacts.get("Bob"), contacts.get("Carol"));
        // With one of the two invitations failing, the screen stays open and shows a fragment
        // tagged "SendResult" instead of finishing.
        waitAsTimePasses(() -> again.getSupportFragmentManager().findFragmentByTag("SendResult") != null);
        View report = again.getSupportFragmentManager().findFragmentByTag("SendResult").getView();
        assertNotNull(withText(report, "2 invited, 1 failed(Bob)"));
        // The progress box must already be gone while the report shows.
        assertFalse(MessageBoxFactory.isProgressShowing());
        // Only the report's OK button finishes the invite screen.
        report.findViewById(R.id.ok_button).performClick();
        assertTrue(again.isFinishing());
        assertTrue(onServer().containsAll(Arrays.asList("Bob:editor", "Carol:viewer")));

        // Forwarding the invite screen's result lets the collaborators screen take in the new
        // members.
        shadowOf(screen).receiveResult(again.getIntent(), shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        CollabMemberFragment inside = page(screen, CollabMemberInsideFragment.class);
        // Polled, because the inside page may list the new collaborator and department only some
        // time after the result.
        waitAsTimePasses(() -> names(inside).containsAll(Arrays.asList("Carol", "East")));
    }

    @Test
    public void invitesAnOutsideUserByEmail() throws Exception {
        SendCollabActivity screen = openCollaborators();
        invite(screen, R.string.invite_Outsidemember);
        // The outside inviter is built from the recorded intent, so that same intent can later
        // carry its result back.
        Intent request = nextStarted(app, InviterOutsideCollabActivity.class);
        InviterOutsideCollabActivity inviter = Robolectric.buildActivity(InviterOutsideCollabActivity.class, request).setup().get();
        ((EditText) inviter.findViewById(R.id.email_addr)).setText("dave@partner.test");
        inviter.findViewById(R.id.actionbar_text_button).performClick();
        waitAsTimePasses(inviter::isFinishing);
        // A successful outside invite finishes with RESULT_OK.
        assertEquals(RESULT_OK, shadowOf(inviter).getResultCode());

        shadowOf(screen).receiveResult(request, RESULT_OK, shadowOf(inviter).getResultIntent());
        CollabMemberFragment outside = page(screen, CollabMemberOutsideFragment.class);
        waitAsTimePasses(() -> names(outside).contains("Dave"));
    }

    @Test
    public void acceptsAnInvitationFromItsMessage() throws Exception {
        // The invitation comes with a message. The invitee then signs in and opens it from the
        // collab message.
        network.inviteCollaborators(DOCS, "13:editor", null, "Welcome", e -> true);
        signIn(app, "carol@acme.test", "carol123");
        CybezoRedirector.startCollabInfoNew(host, message(MessageType.collab));
        CollabInfoNewActivity info = openNext(app, CollabInfoNewActivity.class);
        Button button = (Button) info.findViewById(R.id.accept);
        // The button reads accept_folder once the invitation has loaded.
        waitAsTimePasses(() -> app.getString(R.string.accept_folder).equals(button.getText().toString()));

        button.performClick();
        // After accepting, the same button reads open_folder, and the server shows the editor
        // role.
        waitAsTimePasses(() -> app.getString(R.string.open_folder).equals(button.getText().toString()));
        assertTrue(onServer().contains("Carol:editor"));
        button.performClick();
        // The second tap opens the file browser with the folder in root_item.
        FolderItem opened = (FolderItem) nextStarted(app, FileBrowserActivity.class).getSerializableExtra("root_item");
        assertEquals("Docs", opened.getName());
    }

    @Test
    public void anInvitationThatFailedToLoadCanBeAcceptedOnceItLoads() throws Exception {
        network.inviteCollaborators(DOCS, "13:editor", null, "Welcome", e -> true);
        signIn(app, "carol@acme.test", "carol123");
        CybezoRedirector.startCollabInfoNew(host, message(MessageType.collab));
        // Only the start intent is taken, so the server can be swapped before the screen is built.
        Intent open = nextStarted(app, CollabInfoNewActivity.class);
        // Points the app at an unreachable server, so the first load fails.
        useServer(app, "http://127.0.0.1:1");
        ActivityController<CollabInfoNewActivity> controller = Robolectric.buildActivity(CollabInfoNewActivity.class, open).setup();
        CollabInfoNewActivity info = controller.get();
        // A failed load shows reject_content.
        waitAsTimePasses(() -> info.findViewById(R.id.reject_content).getVisibility() == View.VISIBLE);

        // back on line, the screen reloads when it comes back to the front
        useServer(app, cloud.server.getBaseUrl());
        // Pausing and resuming brings the screen back to the front, which starts the reload.
        controller.pause().resume();
        Button button = (Button) info.findViewById(R.id.accept);
        waitAsTimePasses(() -> app.getString(R.string.accept_folder).equals(button.getText().toString()));
        // The accept button shows only after a load succeeds.
        assertTrue(button.isShown());
    }
}

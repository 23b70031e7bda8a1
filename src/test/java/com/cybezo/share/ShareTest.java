/*
 * Tests sharing a file by link against the stub server, reaching each screen through
 * CybezoRedirector as the app does. Helpers create a link with the same network calls the chooser
 * uses, open the share chooser and wait for it, and tap a target by its label. The tests then
 * check the link's URL and its clipboard and SMS hand-offs, deleting the link, editing its
 * permissions, sending it to a colleague, the list of an item's links, and what the recipient sees
 * when the link has a password or has expired. A test moves from the sharer to the recipient by
 * calling signIn, so every call made before that acts as the sharer.
 */
package com.cybezo.share;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.contacts.addcontact.common.AddMemberFragment;
import com.cybezo.dialog.BaseEditTextMessageBox;
import com.cybezo.folderlist.dirselector.MessageSaveItemSelectActivity;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.DataTypes.SharedLink;
import com.cybezo.model.Message;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.preview.SimpleBrowserActivity;
import com.cybezo.widget.datetimepicker.date.DatePickerDialog;
import com.cybezo.widget.switchbutton.SwitchButton;
import com.cybezo.widget.view.DateTimeSet;
import com.cybezo.zsyp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static com.cybezo.testing.TestCloud.choose;
import static com.cybezo.testing.TestCloud.file;
import static com.cybezo.testing.TestCloud.item;
import static com.cybezo.testing.TestCloud.nextStarted;
import static com.cybezo.testing.TestCloud.openNext;
import static com.cybezo.testing.TestCloud.signIn;
import static com.cybezo.testing.TestCloud.waitAsTimePasses;
import static com.cybezo.testing.TestCloud.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing an item by link, the link's permissions, sending it to colleagues, an item's
 * links, and opening a link someone shared.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends SharingTestBase {

    /**
     * Looks the file up again on every call, and file fails the test when it is missing from the
     * docs folder.
     */
    private FileItem readme() {
        return file(app, DOCS, "readme.txt");
    }

    /** A link to readme.txt made the way the chooser makes one, changed by the action. */
    private SharedLink link(DataTypes.ShareAction action) {
        // Shares with the given options, then reads back the link the server holds for the file,
        // so the id, unique name and due time come from the server.
        network.shareFile(readme().getId(), action, e -> true);
        return network.getFileSharedLinkInfo(readme().getId(), e -> true);
    }

    private ShareTaskActivity openShare(BaseItem item) throws Exception {
        // The host starts the task, and openNext requires the task to be the very next screen
        // started.
        CybezoRedirector.startShareTask(host, item);
        ShareTaskActivity task = openNext(app, ShareTaskActivity.class);
        // The chooser is created and shown later than the activity, so the wait moves the clock on
        // until it exists and is visible.
        waitAsTimePasses(() -> task.shareChooser != null && task.shareChooser.isShown());
        return task;
    }

    /** Taps the share target of that label in the chooser. */
    private void shareTo(ShareTaskActivity task, int label) throws Exception {
        GridView grid = (GridView) task.shareChooser.findViewById(R.id.grid_share_file);
        // The targets can appear after the chooser, so the label is waited for first.
        waitAsTimePasses(() -> withText(grid, app.getString(label)) != null);
        // The label's parent is taken as the grid cell, so the label must sit directly in the cell
        // view.
        View cell = (View) withText(grid, app.getString(label)).getParent();
        // The cell's child index is passed as the position, which matches the adapter position
        // while the grid shows its first items.
        grid.performItemClick(cell, grid.indexOfChild(cell), 0);
    }

    @Test
    public void createsALinkHandsItOnAndDeletesIt() throws Exception {
        ShareTaskActivity first = openShare(readme());
        // Reading the link back gives its unique name; the URL shown must be the server base, then
        // "/s/", then that name.
        String url = cloud.server.getBaseUrl() + "/s/" + link(new DataTypes.ShareAction()).unique_name;
        assertEquals(url, ((TextView) first.shareChooser.findViewById(R.id.share_link_url)).getText().toString());
        // Copy puts the URL on the clipboard and closes the task.
        shareTo(first, R.string.copy_url);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        waitAsTimePasses(first::isFinishing);

        ShareTaskActivity second = openShare(readme());
        // A new task on the same file; the SMS target hands off with ACTION_SENDTO and puts the
        // URL at the end of the body.
        shareTo(second, R.string.sms);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").endsWith(url));

        ShareTaskActivity third = openShare(readme());
        // Deleting asks for confirmation in the option dialog tagged "pop".
        third.shareChooser.findViewById(R.id.delete_sharelink).performClick();
        choose(third, "pop", app.getString(R.string.ok));
        waitAsTimePasses(third::isFinishing);
        // The task reports the deletion to its caller in the result's "operation" extra, and the
        // server no longer returns a link.
        assertEquals("delete", shadowOf(third).getResultIntent().getStringExtra("operation"));
        assertNull(network.getFileSharedLinkInfo(readme().getId(), e -> true));
    }

    @Test
    public void editsDownloadExpiryAndPassword() throws Exception {
        // A link made with default options, which never expires; the check below relies on that.
        SharedLink link = link(new DataTypes.ShareAction());
        CybezoRedirector.startSharePermissions(host, link, readme());
        SharePermissionsSettingActivity screen = openNext(app, SharePermissionsSettingActivity.class);
        PermissionsSetting setting = screen.permissionsSetting;
        // A condition that is already true still runs one 20 ms pass of the looper, so the
        // screen's posted setup runs before the checks.
        waitAsTimePasses(() -> true);
        // a link that never expires is not offered as expired
        assertNull(setting.getChildFragmentManager().findFragmentByTag("expired"));
        // The company-only access group shows for the rule's user; the personal account's test
        // expects it hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.open_group).getVisibility());

        ((SwitchButton) screen.findViewById(R.id.downloadable)).setChecked(false);
        ((SwitchButton) screen.findViewById(R.id.enable_password)).setChecked(true);
        // Turning the password switch on does not set a password; tapping the row opens the
        // password box, tagged with the setpassword string.
        screen.findViewById(R.id.lin_setpassword).performClick();
        waitAsTimePasses(() -> setting.getChildFragmentManager().findFragmentByTag(app.getString(R.string.setpassword)) != null);
        BaseEditTextMessageBox password = (BaseEditTextMessageBox) setting.getChildFragmentManager().findFragmentByTag(app.getString(R.string.setpassword));
        password.getEditText().setText("secret");
        // Confirms "secret" as the password.
        password.getView().findViewById(R.id.ok_button).performClick();

        ((SwitchButton) screen.findViewById(R.id.died_line)).setChecked(true);
        // The deadline row opens the picker fragment tagged "dataSelected", whose inner dialog is
        // the platform DatePickerDialog.
        screen.findViewById(R.id.lin_setdiedLine).performClick();
        waitAsTimePasses(() -> setting.getChildFragmentManager().findFragmentByTag("dataSelected") != null);
        Fragment picker = setting.getChildFragmentManager().findFragmentByTag("dataSelected");
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) ((DatePickerDialog) picker).getDialog();
        // A day far in the future keeps the link valid; the platform picker counts months from 0.
        dialog.updateDate(2099, 0, 31);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date field shows the chosen day once the picker's result has gone through.
        waitAsTimePasses(() -> "2099-01-31".equals(((DateTimeSet) screen.findViewById(R.id.dateset)).getText()));

        // Saving sends the changes to the server and closes the screen with operation "edit".
        screen.findViewById(R.id.actionbar_text_button).performClick();
        waitAsTimePasses(screen::isFinishing);
        assertEquals("edit", shadowOf(screen).getResultIntent().getStringExtra("operation"));
        SharedLink saved = network.getFileSharedLinkInfo(readme().getId(), e -> true);
        // Both changed options reached the server.
        assertTrue(saved.disable_download && saved.password_protected);
        // The result carries the link as saved, so its due time equals the server's.
        assertEquals(saved.due_time, ((SharedLink) shadowOf(screen).getResultIntent().getSerializableExtra("SharedLink")).due_time);
    }

    @Test
    public void aPersonalUserGetsNoCompanyOnlyAccess() throws Exception {
        // A personal account replaces the rule's user for the rest of the test.
        signIn(app, "frank@mail.test", "frank123");
        DataTypes.FolderCreate create = new DataTypes.FolderCreate();
        create.name = "Holiday";
        // Parent 0 is the top level, which is also where item looks the folder up below.
        create.parent_id = 0;
        network.createFolder(create, e -> true);
        // Finds the new folder by name and converts it to the item type the screens take.
        BaseItem folder = item(app, 0, "Holiday").convertItem();
        network.shareFolder(folder.getId(), new DataTypes.ShareAction(), e -> true);
        CybezoRedirector.startSharePermissions(host, network.getFolderShareInfo(folder.getId(), e -> true), folder);
        SharePermissionsSettingActivity screen = openNext(app, SharePermissionsSettingActivity.class);
        // A personal account does not see the company-only group.
        assertEquals(View.GONE, screen.findViewById(R.id.open_group).getVisibility());
    }

    @Test
    public void sendsALinkToAColleague() throws Exception {
        SharedLink link = link(new DataTypes.ShareAction());
        CybezoRedirector.startSendShareContact(host, readme(), link);
        SendShareContactActivity screen = openNext(app, SendShareContactActivity.class);
        // Fetches all contacts once to get the colleague's Contact object.
        DataTypes.ContactsItemBundle people = network.getAllContacts(new HashMap<>(), true, e -> true);
        ArrayList<Contact> carol = new ArrayList<>();
        // Keeps every contact with that display name, so a duplicate name would add them all.
        for (Contact c : people.contacts)
            if ("Carol".equals(c.getName()))
                carol.add(c);
        // Hands the chosen contacts to the member fragment as a result with that extra, which
        // skips the picker screen.
        Intent picked = new Intent().putExtra("Select_ContactsList", carol);
        ((AddMemberFragment) screen.getSupportFragmentManager().findFragmentById(R.id.lin_addMember)).onActivityResult(3, Activity.RESULT_OK, picked);
        ((EditText) screen.findViewById(R.id.et_message)).setText("Have a look");
        // Sends the link and the note; the screen finishes with RESULT_OK.
        screen.findViewById(R.id.actionbar_text_button).performClick();
        waitAsTimePasses(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Switches to the recipient to read the message the send produced.
        signIn(app, "carol@acme.test", "carol123");
        // Reads the share-link message and decodes its content.
        Message.ShareItemBundle sent = message(MessageType.share_link).getMessageContent(Message.ShareItemBundle.class);
        // The message points to the link by id and carries the note as its description.
        assertEquals(link.id, (long) sent.share_link_id);
        assertEquals("Have a look", sent.description);
    }

    @Test
    public void listsAnItemsLinks() throws Exception {
        SharedLink link = link(new DataTypes.ShareAction());
        CybezoRedirector.startShareLink(host, readme());
        ShareLinkActivity screen = openNext(app, ShareLinkActivity.class);
        // The list loads in the background, and the file has exactly one link.
        waitAsTimePasses(() -> screen.listFragment.links.size() == 1);
        assertEquals(link.id, screen.listFragment.links.get(0).id);
        // The header count agrees with the list.
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_share_count)).getText().toString());
    }

    /** Carol opens the link Alice sent her. */
    private ShareInfoActivity openSent(SharedLink link) throws Exception {
        // A one-element list of recipient ids.
        ArrayList<Long> carol = new ArrayList<>(Arrays.asList(13L));
        // Sent while the owner is still signed in, with an empty note.
        network.sendShareLink(link.id, carol, null, "", e -> true);
        // The user changes only after the send, so the message is already waiting for the
        // recipient.
        signIn(app, "carol@acme.test", "carol123");
        // Opens the info screen for that message; openNext requires it to be the next screen
        // started.
        CybezoRedirector.startShareInfo(host, message(MessageType.share_link));
        return openNext(app, ShareInfoActivity.class);
    }

    @Test
    public void opensALinkWithItsPasswordAndItsItem() throws Exception {
        DataTypes.ShareAction action = new DataTypes.ShareAction();
        // The recipient must enter this password to see the item.
        action.password_protected = true;
        action.password = "secret";
        ShareInfoActivity info = openSent(link(action));
        // At first only the password panel shows.
        waitAsTimePasses(() -> info.passwordPanel.getVisibility() == View.VISIBLE);

        info.passwordInput.setText("wrong");
        info.findViewById(R.id.confirmpwd).performClick();
        // A wrong password sets the panel's title to the invalid-password text and keeps the file
        // hidden.
        waitAsTimePasses(() -> app.getString(R.string.password_invalid).equals(info.passwordTitle.getText().toString()));
        assertFalse(info.filePanel.getVisibility() == View.VISIBLE);

        info.passwordInput.setText("secret");
        info.findViewById(R.id.confirmpwd).performClick();
        // The right password reveals the file panel with the item's name.
        waitAsTimePasses(() -> info.filePanel.getVisibility() == View.VISIBLE);
        assertEquals("readme.txt", ((TextView) info.findViewById(R.id.name)).getText().toString());
        // Viewing opens the browser screen, with the item in "ItemInfo".
        info.findViewById(R.id.viewfile).performClick();
        assertEquals("readme.txt", ((BaseItem) nextStarted(app, SimpleBrowserActivity.class).getSerializableExtra("ItemInfo")).getName());
        // The action bar button leads to choosing where to save the item.
        info.findViewById(R.id.actionbar_text_button).performClick();
        nextStarted(app, MessageSaveItemSelectActivity.class);
    }

    @Test
    public void anExpiredLinkShowsAsExpired() throws Exception {
        DataTypes.ShareAction action = new DataTypes.ShareAction();
        // The due time is in seconds since the epoch: if now is 1000 s, the link is due at 1001 s.
        action.due_time = String.valueOf(System.currentTimeMillis() / 1000 + 1);
        SharedLink link = link(action);
        // Two seconds of real sleep put the clock past the due time (1002 s is later than 1001 s
        // in the example), so the link has expired when it is opened.
        Thread.sleep(2000);
        ShareInfoActivity info = openSent(link);
        // The expired panel shows, with the expired-link message.
        waitAsTimePasses(() -> info.expiredPanel.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.exception_share_link_expired), info.errorMessageView.getText().toString());
    }
}

/*
 * Drives the invitation-link screens end to end against the test server held by the TestCloud
 * rule. The screens are reached from the contacts tab, and the link is shown, copied, renewed with
 * a new validity, deleted and then created again. Each screen is a Robolectric activity built from
 * the intent the previous screen started, so every step depends on the one before it. linkOnServer
 * asks the server directly after each step to confirm what the screen shows.
 */
package com.cybezo.register;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.MainActivity;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.testing.TestCloud;
import com.cybezo.zsyp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import static com.cybezo.testing.TestCloud.started;
import static com.cybezo.testing.TestCloud.waitFor;
import static com.cybezo.testing.TestCloud.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alice invites people into Acme by its invitation link.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    /**
     * The app field is read from the rule in a field initializer, and initializers run in
     * declaration order, so it must stay below this field.
     */
    @Rule
    public final TestCloud cloud = new TestCloud("alice@acme.test", "alice123");
    private final Application app = cloud.app;

    /**
     * Returns the current link's unique name, or, when the request fails, the name of the
     * failure's exception type. This lets callers compare both outcomes against one string, such
     * as invite_link_not_exist. The handler stores the exception in a one-element array because a
     * lambda can only write into an effectively final local through such a holder.
     */
    private String linkOnServer() {
        final NetworkException[] error = new NetworkException[1];
        com.cybezo.model.DataTypes.InviteLinkResponse link = NetworkManager.initInstance(app).getEnterpriseInviteLink(e -> {
            error[0] = e;
            return true;
        });
        return link != null ? link.invite_link.unique_name : error[0].getExceptionType().name();
    }

    /**
     * The looper is idled first so that a dialog posted to the main thread exists before its item
     * is clicked. It is idled again afterwards so that work posted by the click has run before the
     * caller checks anything.
     */
    private static void pick(int item) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sharesRenewsDeletesAndCreatesTheLink() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switching tabs posts work to the main looper, so the looper is idled before the invite
        // button is looked up.
        main.findViewById(R.id.main_tab_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.invite).performClick();
        // started returns the intent the app launched, so the send screen is built with the same
        // extras the app passed.
        Intent sendIntent = started(app, UserInviterSendActivity.class);
        UserInviterSendActivity send = Robolectric.buildActivity(UserInviterSendActivity.class, sendIntent).setup().get();
        TextView link = send.findViewById(R.id.invite_link);
        // The first link on the server ends with the unique name acme0001, which later steps
        // compare against.
        assertTrue(link.getText().toString().endsWith("/invite/acme0001"));
        // The QR code is the first child of its container, and a non-null drawable shows that a
        // code was rendered.
        ImageView qr = (ImageView) ((ViewGroup) send.findViewById(R.id.QR_image)).getChildAt(0);
        assertNotNull(qr.getDrawable());

        // the share chooser opens at once; copy the link
        pick(4);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must equal the shown link.
        assertEquals(link.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // a new validity gives a new link
        send.findViewById(R.id.inviteLink_endtime).performClick();
        // Item 0 of the validity dialog gives the one-hour choice, which the end-time label check
        // confirms. Renewal is asynchronous, so waitFor polls until the server's name differs from
        // the first one.
        pick(0);
        waitFor(() -> !"acme0001".equals(linkOnServer()));
        TextView endTime = send.findViewById(R.id.inviteLink_endtime);
        waitFor(() -> endTime.getText().toString().contains(app.getString(R.string.time_hour_1)));
        // The server is queried again, and the renewed name must end the link text on screen.
        assertTrue(link.getText().toString().endsWith(linkOnServer()));

        // deleted, the link is gone and the create screen follows
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, UserInviterSendActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        send.findViewById(R.id.deleteInviteLink).performClick();
        // The confirmation dialog appears asynchronously under the tag pop. Its OK button is
        // pressed once the dialog exists.
        waitFor(() -> send.getOptionDialogManager().findDialog("pop") != null);
        withText(send.getOptionDialogManager().findDialog("pop"), app.getString(R.string.ok)).performClick();
        Intent createIntent = started(app, UserInviterCreateActivity.class);
        // With the link deleted, the request fails, and linkOnServer returns the failure type's
        // name.
        assertEquals("invite_link_not_exist", linkOnServer());

        UserInviterCreateActivity create = Robolectric.buildActivity(UserInviterCreateActivity.class, createIntent).setup().get();
        create.findViewById(R.id.create_invite_link).performClick();
        // Item 3 of the validity choice gives a seven-day link, which reaches the new send screen
        // as the timeSelected extra.
        pick(3);
        Intent again = started(app, UserInviterSendActivity.class);
        assertEquals(app.getString(R.string.time_day_7), again.getStringExtra("timeSelected"));
        // A link exists on the server again.
        assertNotEquals("invite_link_not_exist", linkOnServer());
    }
}

package com.cybezo.comments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Contact;
import com.cybezo.network.NetworkManager;
import com.cybezo.zsyp.R;

import org.robolectric.Robolectric;

import static com.cybezo.testing.TestCloud.waitAsTimePasses;
import static com.cybezo.testing.TestCloud.withText;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on the comment screens (file comments and review discussions), and a look at
 * the seeded server through the app's NetworkManager.
 */
public final class CommentScreens {
    /**
     * Folder id that TestCloud.file pairs with a file name to look up a seeded file in Docs.
     */
    public static final long DOCS = 301;

    private CommentScreens() {
    }

    /** A plain screen to start the app's screens from. */
    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The signed-in user's colleague with that e-mail. */
    public static Contact colleague(Context context, String email) {
        for (Contact contact : NetworkManager.initInstance(context).getAllUserContacts(true, e -> true).contacts)
            if (email.equals(contact.getEmail()))
                return contact;
        // Fails the test at once if no colleague has that e-mail, so a seed change is not mistaken
        // for a screen fault.
        throw new AssertionError(email);
    }

    public static ListView comments(Activity screen) {
        return (ListView) screen.findViewById(R.id.commentList);
    }

    /** Comment rows shown, without the header. */
    public static int rows(Activity screen) {
        ListView list = comments(screen);
        // Once an adapter is set, getCount includes header views, so they are subtracted. For
        // example, 1 header and 2 comments gives 2.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount();
    }

    public static EditText input(Activity screen) {
        return (EditText) screen.findViewById(R.id.et_sendmessage);
    }

    public static void send(Activity screen, String text) {
        input(screen).setText(text);
        screen.findViewById(R.id.btn_send).performClick();
    }

    /** Long-presses the comment row; its menu is the bottom menu. */
    public static View longPress(BaseActivity screen, int row) throws Exception {
        ListView list = comments(screen);
        // Adapter positions count the header first. With 1 header, comment row 0 is position 1.
        int position = row + list.getHeaderViewsCount();
        // getChildAt indexes only on-screen children, so the first visible position is subtracted.
        // The row must be on screen, or the view passed is null.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        // The bottom menu comes up asynchronously, so poll until the "pop" dialog exists.
        waitAsTimePasses(() -> screen.getOptionDialogManager().findDialog("pop") != null);
        return screen.getOptionDialogManager().findDialog("pop");
    }

    /** Checks the people of these names in a people picker and confirms; returns its result. */
    public static Intent pick(BaseActivity picker, String... names) throws Exception {
        for (String name : names) {
            waitAsTimePasses(() -> withText(picker.getWindow().getDecorView(), name) != null);
            View row = withText(picker.getWindow().getDecorView(), name);
            // Climbs from the matched text to the row that is a direct child of the list, because
            // performItemClick needs that row.
            while (!(row.getParent() instanceof AdapterView))
                row = (View) row.getParent();
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        // Clicking select before it is shown would not confirm the pick.
        waitAsTimePasses(() -> ActionBarHelperNew.getActionView(picker, Action.select).isShown());
        ActionBarHelperNew.getActionView(picker, Action.select).performClick();
        return shadowOf(picker).getResultIntent();
    }
}

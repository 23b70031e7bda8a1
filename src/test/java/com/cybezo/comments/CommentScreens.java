package com.cybezo.comments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Contact;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.JSONItem;
import com.cybezo.network.NetworkManager;
import com.cybezo.zsyp.R;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on the comment screens (file comments and review discussions), and a look at
 * the seeded server through the app's NetworkManager.
 */
public final class CommentScreens {
    public static final long DOCS = 301;

    private CommentScreens() {
    }

    /** A plain screen to start the app's screens from. */
    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The file of that name in the folder, as the signed-in user sees it. */
    public static FileItem file(Context context, long folderId, String name) {
        for (JSONItem item : NetworkManager.initInstance(context).getFolderItems(folderId, "all", 0, 100, e -> true).items)
            if (name.equals(item.name))
                return item.convertToFile();
        throw new AssertionError(name);
    }

    /** The signed-in user's colleague with that e-mail. */
    public static Contact colleague(Context context, String email) {
        for (Contact contact : NetworkManager.initInstance(context).getAllUserContacts(true, e -> true).contacts)
            if (email.equals(contact.getEmail()))
                return contact;
        throw new AssertionError(email);
    }

    public static ListView comments(Activity screen) {
        return (ListView) screen.findViewById(R.id.commentList);
    }

    /** Comment rows shown, without the header. */
    public static int rows(Activity screen) {
        ListView list = comments(screen);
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
        int position = row + list.getHeaderViewsCount();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        waitFor(() -> screen.getOptionDialogManager().findDialog("pop") != null);
        return screen.getOptionDialogManager().findDialog("pop");
    }

    /** Taps the entry of that text in the bottom menu. */
    public static void choose(BaseActivity screen, String text) throws Exception {
        waitFor(() -> screen.getOptionDialogManager().findDialog("pop") != null
                && withText(screen.getOptionDialogManager().findDialog("pop"), text) != null);
        withText(screen.getOptionDialogManager().findDialog("pop"), text).performClick();
    }

    /** Checks the people of these names in a people picker and confirms; returns its result. */
    public static Intent pick(BaseActivity picker, String... names) throws Exception {
        for (String name : names) {
            waitFor(() -> withText(picker.getWindow().getDecorView(), name) != null);
            View row = withText(picker.getWindow().getDecorView(), name);
            while (!(row.getParent() instanceof AdapterView))
                row = (View) row.getParent();
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        waitFor(() -> ActionBarHelperNew.getActionView(picker, Action.select).isShown());
        ActionBarHelperNew.getActionView(picker, Action.select).performClick();
        return shadowOf(picker).getResultIntent();
    }

    public static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Runs the main looper with the clock moving on while background tasks work (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in 10 s");
    }
}

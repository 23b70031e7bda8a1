/*
 * Covers the contacts tab, a contact's detail and deleting a member. Activities are built under
 * Robolectric against the TestCloud server, signed in as Alice by the rule or as Bob after signIn.
 * Child screens are started from the intents Robolectric records, and results are handed back with
 * receiveResult. Each change is confirmed by asking NetworkManager for the server's state. The
 * last test checks ContactSort on its own.
 */
package com.cybezo.contacts;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cybezo.MainActivity;
import com.cybezo.contacts.admin.ContactDeleteActivity;
import com.cybezo.contacts.admin.ContactManagerDetail;
import com.cybezo.contacts.departmentlist.ContactDepartmentListActivity;
import com.cybezo.contacts.holder.ContactItemHolder;
import com.cybezo.model.Contact;
import com.cybezo.network.NetworkManager;
import com.cybezo.sort.ContactSort;
import com.cybezo.sort.Sort;
import com.cybezo.testing.TestCloud;
import com.cybezo.zsyp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.cybezo.testing.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contacts tab, a contact's details and deleting a member, as Alice (admin of Acme).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    @Rule
    public final TestCloud cloud = new TestCloud("alice@acme.test", "alice123");
    private final Application app = cloud.app;

    private static Contact user(long id, String name) {
        // Built locally and marked active, as the detail screen receives it in its "contact"
        // extra.
        Contact contact = new Contact(id, name);
        contact.setIs_active(true);
        return contact;
    }

    /** Whether the star shows the contact as starred, i.e. the app has taken in the server's answer. */
    private static boolean starred(View star) {
        // Compares the resource the drawable was created from, so it detects only the marked star
        // image.
        return shadowOf(((ImageView) star).getDrawable()).getCreatedFromResId() == R.drawable.ic_vector_star_marked;
    }

    /** The row of the list whose holder shows the named user, or -1. */
    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no recycled view. Rows whose tag is not a
            // ContactItemHolder, such as other sections, are skipped.
            View view = list.getAdapter().getView(i, null, list);
            if (view.getTag() instanceof ContactItemHolder && name.equals(((ContactItemHolder) view.getTag()).user.getName()))
                return i;
        }
        return -1;
    }

    @Test
    public void contactsTabListsStarredAndDepartmentsAndSearches() throws Exception {
        // User 12 is starred on the server first, so Bob appears in the tab's starred section.
        NetworkManager.initInstance(app).addBookmarkUser(12, e -> true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_contacts).performClick();
        HomeContactBaseFragment tab = (HomeContactBaseFragment) main.getSupportFragmentManager().findFragmentByTag("home_contacts");
        final ListView list = (ListView) tab.rootView.findViewById(R.id.listView);
        // Waits for both the adapter and Bob's row, because the tab fills asynchronously.
        waitFor(() -> list.getAdapter() != null && row(list, "Bob") >= 0);
        // the enterprise row leads to the organisation, a starred colleague to his details
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Row 1 starts the department list for a result, with department_id 101.
        ShadowActivity.IntentForResult department = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ContactDepartmentListActivity.class.getName(), department.intent.getComponent().getClassName());
        assertEquals(101, department.intent.getLongExtra("department_id", 0));
        int bob = row(list, "Bob");
        list.performItemClick(list.getAdapter().getView(bob, null, list), bob, bob);
        ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ContactManagerDetail.class.getName(), detail.intent.getComponent().getClassName());
        // The tab's fragment starts the detail, and the support library places its own index above
        // the low 16 bits. Only those low bits hold the request code, 25.
        assertEquals(25, detail.requestCode & 0xffff);

        // search by name
        tab.showSearchFragment();
        // Idling lets the search fragment attach before its listener is used.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // "car" matches only Carol.
        tab.getSearchFragment().getSearchListener().onSearchTextChanged("car");
        final ListView results = (ListView) tab.getSearchFragment().getView().findViewById(R.id.contactlist);
        waitFor(() -> results.getAdapter().getCount() == 1);
        assertEquals("Carol", ((Contact) results.getAdapter().getItem(0)).getName());
        // a second keyword is searched from its first page
        tab.getSearchFragment().getSearchListener().onSearchTextChanged("bo");
        // The second keyword replaces the results rather than adding to them, so the list again
        // holds one name.
        waitFor(() -> results.getAdapter().getCount() == 1 && "Bob".equals(((Contact) results.getAdapter().getItem(0)).getName()));
    }

    @Test
    public void detailStarsHandsOffAndAdminDeletesMember() throws Exception {
        Intent intent = new Intent(app, ContactManagerDetail.class).putExtra("contact", user(12, "Bob"));
        ContactManagerDetail detail = Robolectric.buildActivity(ContactManagerDetail.class, intent).setup().get();
        final View star = detail.findViewById(R.id.user_mark_star);
        // The star shows only after the detail has loaded, so it serves as the ready signal.
        waitFor(() -> star.getVisibility() == View.VISIBLE);

        star.performClick();
        // Each tap is checked on screen and on the server's marked list: one entry after the first
        // tap, none after the second.
        waitFor(() -> starred(star) && NetworkManager.initInstance(app).getUserMarkedList(e -> true).users.size() == 1);
        star.performClick();
        waitFor(() -> !starred(star) && NetworkManager.initInstance(app).getUserMarkedList(e -> true).users.isEmpty());

        detail.findViewById(R.id.sms).performClick();
        // The sms row starts an smsto: intent with the contact's phone number.
        assertEquals("smsto:13800000012", shadowOf(detail).getNextStartedActivity().getDataString());

        // Alice may delete Carol: the delete screen removes her and the result travels back
        intent = new Intent(app, ContactManagerDetail.class).putExtra("contact", user(13, "Carol"));
        detail = Robolectric.buildActivity(ContactManagerDetail.class, intent).setup().get();
        final View delete = detail.findViewById(R.id.contact_delete);
        // The delete row shows only after the load, and only for an admin.
        waitFor(() -> delete.getVisibility() == View.VISIBLE);
        delete.performClick();
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        ContactDeleteActivity confirm = Robolectric.buildActivity(ContactDeleteActivity.class, request.intent).setup().get();
        // The confirm screen's button reuses the id contact_delete.
        confirm.findViewById(R.id.contact_delete).performClick();
        waitFor(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // Delivering the confirm result makes the detail finish with the removed contact in
        // "deleted_contact".
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        assertTrue(detail.isFinishing());
        assertEquals(13, ((Contact) shadowOf(detail).getResultIntent().getSerializableExtra("deleted_contact")).getId());
        // The member is marked deleted on the server rather than disappearing from it.
        assertTrue(NetworkManager.initInstance(app).getUserDetailDefault(13, e -> true).user.is_deleted());
    }

    @Test
    public void memberCannotDeleteColleagues() throws Exception {
        TestCloud.signIn(app, "bob@acme.test", "bob123");
        Intent intent = new Intent(app, ContactManagerDetail.class).putExtra("contact", user(13, "Carol"));
        ContactManagerDetail detail = Robolectric.buildActivity(ContactManagerDetail.class, intent).setup().get();
        waitFor(() -> detail.findViewById(R.id.user_mark_star).getVisibility() == View.VISIBLE);
        // For a non-admin the delete row is still hidden after the load has finished.
        assertFalse(detail.findViewById(R.id.contact_delete).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aContactWithoutANameSortsFirst() {
        List<Contact> contacts = new ArrayList<>(Arrays.asList(user(2, null), user(1, "Bob")));
        // Sorting by name ascending puts a null name before "Bob".
        Collections.sort(contacts, new ContactSort(Sort.Type.name, Sort.Order.asc).comparator());
        assertNull(contacts.get(0).getName());
        assertEquals("Bob", contacts.get(1).getName());
    }
}

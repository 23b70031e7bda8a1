/*
 * A Robolectric test opens the department list activity at one department id, with search enabled,
 * and walks its switcher fragment. It reads each page's adapter rows as names, taps a
 * sub-department, then a member, then presses back. The listManager's current fragment is the
 * shared handle throughout. Pages fill asynchronously, so each step waits for that fragment to
 * change and for the expected rows to appear.
 */
package com.cybezo.contacts.departmentlist;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.cybezo.contacts.admin.ContactManagerDetail;
import com.cybezo.model.Contact;
import com.cybezo.model.department.Department;
import com.cybezo.testing.TestCloud;
import com.cybezo.zsyp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.cybezo.testing.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The organisation browser, from the contacts tab, as Alice.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganisationTest {
    /**
     * Signs in the test account for every test; app below is read from this rule, so the rule must
     * be initialised first, which declaration order ensures.
     */
    @Rule
    public final TestCloud cloud = new TestCloud("alice@acme.test", "alice123");
    private final Application app = cloud.app;

    /**
     * Flattens a page's adapter into names, departments and contacts alike, in adapter order,
     * skipping any other item type. A page with no adapter yet yields an empty list, so wait
     * conditions built on it stay false until loading ends.
     */
    private static List<String> rows(DepartMemberListBaseFragment page) {
        List<String> names = new ArrayList<>();
        for (int i = 0; page.adapter != null && i < page.adapter.getCount(); i++) {
            Object item = page.adapter.getItem(i);
            if (item instanceof Department) names.add(((Department) item).getName());
            else if (item instanceof Contact) names.add(((Contact) item).getName());
        }
        return names;
    }

    @Test
    public void browsesDepartmentsAndOpensMembers() throws Exception {
        Intent intent = new Intent(app, ContactDepartmentListActivity.class).putExtra("department_id", 101L).putExtra("need_search", true);
        ContactDepartmentListActivity activity = Robolectric.buildActivity(ContactDepartmentListActivity.class, intent).setup().get();
        final ContactDepartSwitcher switcher = (ContactDepartSwitcher) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The member row follows the department rows in the expected order, so waiting for it
        // means the whole page has loaded.
        waitFor(() -> switcher.listManager.getCurrentFragment() != null && rows(switcher.listManager.getCurrentFragment()).contains("Alice"));
        DepartMemberListBaseFragment root = switcher.listManager.getCurrentFragment();
        assertEquals("[Sales, Tech, Alice]", rows(root).toString());

        // a department row opens its page, one level deeper
        ListView list = (ListView) root.getView().findViewById(R.id.list);
        // Row 0 holds the first department, and tapping it opens that department's page.
        list.getAdapter().getView(0, null, list).performClick();
        // Requires a new current fragment as well as new rows, so the root page cannot satisfy the
        // wait.
        waitFor(() -> switcher.listManager.getCurrentFragment() != root && rows(switcher.listManager.getCurrentFragment()).contains("Bob"));
        DepartMemberListBaseFragment sales = switcher.listManager.getCurrentFragment();
        assertEquals("[East, Bob]", rows(sales).toString());

        // a member opens the contact's details; back returns to the parent department
        list = (ListView) sales.getView().findViewById(R.id.list);
        list.getAdapter().getView(2, null, list).performClick();
        // Robolectric records activities started for result instead of running them, so the test
        // checks the target class of the recorded intent.
        assertEquals(ContactManagerDetail.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        activity.onBackPressed();
        // Fragment equality is identity, so the original root instance must be current again, not
        // a rebuilt page.
        assertEquals(root, switcher.listManager.getCurrentFragment());
    }
}

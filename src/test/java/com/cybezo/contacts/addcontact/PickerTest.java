/*
 * Robolectric tests drive the add-contacts picker in three modes, chosen by the pageContent extra:
 * members, groups and departments. Each test builds the activity through open and waits for rows
 * that load asynchronously. It then taps views directly, through adapters or item clicks, calls
 * finish to fire the select action, and reads the sorted names from the result intent. The helpers
 * share no state except the TestCloud rule, whose app is used to build intents. find walks the
 * view tree, and page locates a visible department page inside the switcher fragment.
 */
package com.cybezo.contacts.addcontact;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.contacts.DepartmentItem;
import com.cybezo.contacts.departmentlist.DepartMemberListBaseFragment;
import com.cybezo.model.Contact;
import com.cybezo.model.User;
import com.cybezo.search.WrapSearchableFragment;
import com.cybezo.testing.TestCloud;
import com.cybezo.zsyp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.cybezo.testing.TestCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The people / group / department picker, as Alice.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /**
     * Each test runs against the account this rule signs in. The app field below is read from the
     * rule when the test object is built, so the rule must be declared first, and field order
     * keeps that true.
     */
    @Rule
    public final TestCloud cloud = new TestCloud("alice@acme.test", "alice123");
    private final Application app = cloud.app;

    /**
     * Builds and fully sets up the activity, always asking for groups and departments to be
     * selectable. The caller supplies the page mode and, optionally, one list extra, such as the
     * preselected contacts or the disabled department ids. When extra is null, value is ignored
     * and no list extra is added.
     */
    private AddContactsActivity open(String page, String extra, ArrayList<?> value) {
        Intent intent = new Intent(app, AddCollaberActivity.class).putExtra("pageContent", page)
                .putExtra("shouldSelectGroup", true).putExtra("shouldSelectDepartment", true);
        if (extra != null) intent.putExtra(extra, value);
        return Robolectric.buildActivity(AddCollaberActivity.class, intent).setup().get();
    }

    /**
     * Walks depth-first in pre-order and collects every view of the given type, the root included,
     * so results come in layout order. Callers that take get(0) rely on this to get the first
     * match in the tree.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        return found;
    }

    private static List<String> names(Intent result, String key) {
        List<String> names = new ArrayList<>();
        // Every element of the list extra is cast to User, so a list holding anything else fails
        // with a ClassCastException, and a missing extra fails with a NullPointerException when
        // iterated.
        for (Object user : (ArrayList<?>) result.getSerializableExtra(key)) names.add(((User) user).getName());
        // Sorting makes the assertion independent of the order in which the activity stored its
        // selections; two picks stored as Bob then Alice would compare as [Alice, Bob].
        Collections.sort(names);
        return names;
    }

    private static ArrayList<User> list(User user) {
        ArrayList<User> list = new ArrayList<>();
        list.add(user);
        return list;
    }

    /**
     * Pages that are not visible are skipped, so after drilling into a sub-department the parent
     * page no longer matches. Returns null while no visible page has that name, which the wait
     * conditions treat as not ready.
     */
    private static DepartMemberListBaseFragment page(Fragment switcher, String department) {
        for (Fragment page : switcher.getChildFragmentManager().getFragments())
            if (page instanceof DepartMemberListBaseFragment && page.isVisible() && department.equals(((DepartMemberListBaseFragment) page).getDepartment().getName()))
                return (DepartMemberListBaseFragment) page;
        return null;
    }

    /**
     * Fires the select action the way an action-bar icon tap would, by handing the activity an
     * ActionIconBeen whose action is Action.select; the tests then read the result code and intent
     * this sets.
     */
    private static void finish(AddContactsActivity picker) {
        ActionIconBeen select = new ActionIconBeen(0, null);
        select.action = Action.select;
        picker.onActionIconClicked(select);
    }

    @Test
    public void picksMembersFromTheOrganisationAndFromSearch() throws Exception {
        // Passed through the Select_ContactsList extra, so the picker starts with one selection
        // already counted.
        Contact carol = new Contact(13L, "Carol");
        AddContactsActivity picker = open("containMember", "Select_ContactsList", list(carol));
        final WrapSearchableFragment members = (WrapSearchableFragment) picker.getSearchFragment();
        final Fragment switcher = members.getChildFragmentManager().findFragmentById(R.id.panel_content);
        // The root page must be visible and must list more than one row before anything is tapped;
        // a tap made earlier could land on an empty or still-loading adapter.
        waitFor(() -> page(switcher, "Acme") != null && ((ListView) page(switcher, "Acme").getView().findViewById(R.id.list)).getAdapter().getCount() > 1);
        assertEquals(1, members.getSelectedCount());

        // into Sales, tick Bob
        ListView acme = (ListView) page(switcher, "Acme").getView().findViewById(R.id.list);
        // The list adapter counts header views, so position getHeaderViewsCount() is the first
        // real row. Tapping it opens the sub-department whose page the next wait expects.
        acme.getAdapter().getView(acme.getHeaderViewsCount(), null, acme).performClick();
        waitFor(() -> page(switcher, "Sales") != null && ((ListView) page(switcher, "Sales").getView().findViewById(R.id.list)).getAdapter().getCount() > 2);
        ListView sales = (ListView) page(switcher, "Sales").getView().findViewById(R.id.list);
        // Two rows past the headers is the row whose tap adds a second selection, taking the count
        // from 1 to 2.
        sales.getAdapter().getView(sales.getHeaderViewsCount() + 2, null, sales).performClick();
        assertEquals(2, members.getSelectedCount());

        // search "car" and untick Carol
        members.applySearchText("car");
        // Search results live in their own panel fragment, and the first ListView found there in
        // pre-order is the results list.
        final ListView results = find(members.getChildFragmentManager().findFragmentById(R.id.panel_search).getView(), ListView.class).get(0);
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        // Tapping the single match deselects the preselected contact, so the count drops from 2 to
        // 1. Selections made in the tree and in search share one count.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        assertEquals(1, members.getSelectedCount());

        finish(picker);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Only the contact ticked in the sub-department remains in the result, confirming that the
        // untick made in search took effect.
        assertEquals("[Bob]", names(shadowOf(picker).getResultIntent(), "Select_ContactsList").toString());
    }

    @Test
    public void picksGroups() throws Exception {
        AddContactsActivity picker = open("containGroup", null, null);
        final View content = picker.getSearchFragment().getView();
        // Exactly one group row must be loaded before the tap, so the flat positions used next are
        // fixed.
        waitFor(() -> !find(content, ExpandableListView.class).isEmpty() && find(content, ExpandableListView.class).get(0).getExpandableListAdapter().getGroupCount() == 1);
        ExpandableListView groups = find(content, ExpandableListView.class).get(0);
        // Flat position 1 is passed both as position and as id; the expected result below shows
        // which entry that tap selects.
        groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 1);
        finish(picker);
        assertEquals("[Project X]", names(shadowOf(picker).getResultIntent(), "Select_GroupsList").toString());
    }

    @Test
    public void departmentPickerKeepsDisabledDepartmentsOut() throws Exception {
        // The id in this list is the department the loop below expects to find shown as checked
        // and locked.
        ArrayList<Long> disabled = new ArrayList<>();
        disabled.add(102L);
        AddContactsActivity picker = open("containDepartment", "dissableed_contact_list", disabled);
        final View content = picker.getSearchFragment().getView();
        // At least three department rows must be bound before the loop runs, or it could miss the
        // rows it checks.
        waitFor(() -> find(content, DepartmentItem.class).size() >= 3);
        for (DepartmentItem item : find(content, DepartmentItem.class)) {
            String name = ((TextView) item.findViewById(R.id.group_name)).getText().toString();
            // Rows are matched by the start of their label, so any text the row adds after the
            // department name is ignored.
            if (name.startsWith("Sales")) {
                // shown chosen, but tapping it changes nothing
                assertTrue(item.isChecked());
                item.findViewById(R.id.group_checkbox_layout).performClick();
                assertTrue(item.isChecked());
            } else if (name.startsWith("Tech")) {
                // A single tap selects the only department expected in the result; the disabled
                // one stays out even though it shows as checked.
                item.findViewById(R.id.group_checkbox_layout).performClick();
            }
        }
        finish(picker);
        assertEquals("[Tech]", names(shadowOf(picker).getResultIntent(), "Select_DepartmentsList").toString());
    }
}

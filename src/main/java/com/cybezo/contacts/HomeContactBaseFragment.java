/*
 * Shows the contacts tab: a swipe-to-refresh list of departments and colleagues, with a search
 * overlay and an invite action in the action bar. loadContacts starts a cache loader and a network
 * loader that run side by side. Each hands its sorted list to showContacts, which fills the shared
 * adapter and switches between the loading, empty and list views. networkLoaded lets a network
 * result win over a cache result that arrives later. Search mode is kept in searchMode and a child
 * ContactSearchFragment, entered from the action bar and left through exitSearch, the back key or
 * a tap on the overlay. Subclasses supply where contacts come from, the footer count text and the
 * adapter list key.
 */
package com.cybezo.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.HomeBaseFragment;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.actionbar.listener.OnActionIconClickListener;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.contacts.adapter.HomeContactListAdapter;
import com.cybezo.contacts.holder.ContactItemHolder;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.folderlist.homelist.OnHomeListModeChangeListener;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.UserInfo;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.UserDetail;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.search.OnSearchListRefreshedListener;
import com.cybezo.search.contact.ContactSearchFragment;
import com.cybezo.sort.ContactSort;
import com.cybezo.sort.Sort;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.Collections;

public abstract class HomeContactBaseFragment extends HomeBaseFragment {
    public View loadingView;
    /**
     * Last list handed to showContacts; saved and restored through the instance state so
     * loadContacts can show it again without reloading.
     */
    ArrayList<Contact> contacts;
    /**
     * Decides whether showContacts builds a department section; set from cached settings by the
     * cache loader, from the server by the network loader, or from saved state.
     */
    UserDetail userDetail;
    /**
     * Inflated lazily by updateFooter the first time there is count text, then reused.
     */
    protected View footerView;
    /**
     * True while the search overlay is active; setupActionBar skips the normal title bar and
     * onBackPressed exits search instead of going back.
     */
    boolean searchMode = false;
    OnHomeListModeChangeListener modeChangeListener;
    // Set once the network loader has delivered, so a later cache result does not overwrite it
    boolean networkLoaded = false;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows are told apart by their view holder tag: contact rows open the contact detail
            // and department rows open the department list.
            Object tag = view.getTag();
            if (tag != null) {
                if (tag instanceof ContactItemHolder) {
                    // A contact holder without a user does nothing.
                    if (((ContactItemHolder) tag).user == null) {
                        return;
                    }
                    if (((ContactItemHolder) tag).user instanceof Contact) {
                        CybezoRedirector.startContactManagerDetail(HomeContactBaseFragment.this, (Contact) (((ContactItemHolder) tag).user));
                    }
                } else if (tag instanceof HomeContactListAdapter.DepartItemHolder) {
                    Department department = ((HomeContactListAdapter.DepartItemHolder) tag).department;
                    // A missing department falls back to id 0.
                    long departmentId = (department == null) ? 0 : department.getId();
                    CybezoRedirector.startDepartmentListForResult(HomeContactBaseFragment.this, departmentId, true);
                }
            }
        }
    };
    private ListView listView;
    private View emptyView;
    private OnActionIconClickListener actionIconListener = new OnActionIconClickListener() {
        @Override
        public void onIconClick(ActionIconBeen action) {
            // Search shows the overlay (setSearchVisible(1) counts as "show"), adds or reuses the
            // search fragment, and turns the action bar into a search field whose close button
            // calls exitSearch.
            if (action.action == Action.search) {
                setSearchVisible(1);
                ContactSearchFragment searchFragment = showSearchFragment();
                searchMode = true;
                if (modeChangeListener != null) {
                    modeChangeListener.onHomeListModeChanged(searchMode);
                }
                ActionBarHelperNew.setSearchModeWithItems(((BaseActivity) getActivity()),
                        baseActivity.getString(R.string.search_colleagues),
                        searchFragment.getSearchListener(), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                exitSearch();
                            }
                        }, null, null);
            } else if (action.action == Action.invite) {
                // The task saves or clears the invite link in settings in process; this override
                // then reads it back and opens the send screen only if a link was stored.
                TaskBuilder.getInstance().startTask(new GetEnterpriseInviteLink() {
                    @Override
                    protected void deliverResult(Object data) {
                        super.deliverResult(data);
                        MessageBoxFactory.dismissProgressDialog();
                        DataTypes.InviteLinkResponse response = SettingProvider.getInviteLink(getActivity());
                        if (response != null) {
                            CybezoRedirector.startInviterSend(getActivity(), response);
                        }
                    }
                }, new Bundle());
            }
        }
    };
    protected HomeContactListAdapter adapter;
    protected View rootView;
    public CustomRefreshLayout refreshLayout;

    /**
     * Picks the enterprise subclass when the current user's settings have isShowContactStar set,
     * otherwise the common one.
     */
    public static HomeContactBaseFragment create(Context context) {
        if (SettingProvider.getContact(context).isShowContactStar()) {
            return new HomeContactEnterpriseFragment();
        } else {
            return new HomeContactCommonFragment();
        }
    }

    // 0 hides the search overlay, any other value shows it
    private void setSearchVisible(int visible) {
        if (visible == View.VISIBLE) {
            rootView.findViewById(R.id.home_contact_search).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.home_contact_search).setVisibility(View.VISIBLE);
            // The listener is set each time the overlay is shown and exits only while searchMode
            // is true.
            rootView.findViewById(R.id.home_contact_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchMode) {
                        exitSearch();
                    }
                }
            });
        }
    }

    final void sortContacts(ArrayList<Contact> contacts) {
        if (contacts != null) {
            // Sorts in place by name, ascending; a null list is left alone.
            Collections.sort(contacts, new ContactSort(Sort.Type.name, Sort.Order.asc).comparator());
        }
    }

    final void exitSearch() {
        // searchMode must be cleared before setupActionBar, which only rebuilds the normal title
        // bar outside search mode.
        searchMode = false;
        setupActionBar();
        // Passing View.VISIBLE hides the overlay here.
        setSearchVisible(View.VISIBLE);
        SystemHelper.hideSoftInput(rootView);
        FragmentManager fragmentManager = getChildFragmentManager();
        BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentById(R.id.home_contact_search);
        if (fragment != null) {
            // commit() schedules the removal rather than running it at once.
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
        if (modeChangeListener != null) {
            modeChangeListener.onHomeListModeChanged(searchMode);
        }
        ContactSearchFragment searchFragment = getSearchFragment();
        if (searchFragment != null) {
            // Detaches the result listener so a search fragment still found here stops driving the
            // overlay.
            searchFragment.setOnSearchListRefreshedListener(null);
        }
    }

    /**
     * Returns a new list without the entry whose id equals the logged-in user's id; null in gives
     * null out, and the input list is not changed.
     */
    protected ArrayList<Contact> filterOutSelf(ArrayList<Contact> contacts) {
        ArrayList<Contact> list = null;
        if (contacts == null) {
            list = null;
        } else {
            UserInfo me = SettingProvider.getContact(getActivity());
            list = new ArrayList<Contact>();
            for (Contact contact : contacts) {
                if (contact.getId() != me.getId()) {
                    list.add(contact);
                }
            }
        }
        return list;
    }

    @Override
    public void scrollToTop() {
        if (listView != null) {
            // Scrolls to the first row over 150 ms.
            listView.smoothScrollToPositionFromTop(0, 0, 150);
        }
    }

    public void setModeChangeListener(OnHomeListModeChangeListener modeChangeListener) {
        this.modeChangeListener = modeChangeListener;
    }

    protected void removeContact(final Contact contact) {
        // Runs after the row animation, or at once when there is no adapter, so the backing list
        // and the footer count change only when the row is gone.
        Runnable afterAnimation = new Runnable() {

            @Override
            public void run() {
                if (contacts != null) {
                    contacts.remove(contact);
                }
                updateFooter();
            }
        };
        if (adapter != null) {
            int position = adapter.indexOfContact(contact);
            // The adapter index is turned into an index among the visible child views, since
            // getChildAt only covers what is on screen.
            int childPosition = position - listView.getFirstVisiblePosition();
            View childView = listView.getChildAt(childPosition);
            adapter.removeContactAnimated(childView, contact, afterAnimation);
        } else {
            afterAnimation.run();
        }
    }

    protected abstract ArrayList<Contact> loadCachedContacts();

    protected void showContacts(ArrayList<Contact> contacts) {
        // Callers must be on the UI thread; the loaders post this through runOnUiThread.
        this.contacts = contacts;
        boolean empty = true;
        if (adapter == null) {
            adapter = new HomeContactListAdapter(getActivity());
            listView.setAdapter(adapter);
        }
        // Without user details, or when departments are hidden for the user, the department
        // section is cleared.
        if (userDetail == null || !userDetail.isDepartment_visible()) {
            adapter.setDepartments(null, null);
        } else {
            ArrayList<Department> deps = new ArrayList<Department>();
            if (userDetail.getDepartments() != null) {
                for (Department department : userDetail.getDepartments()) {
                    // Departments whose path equals the root department's name are left out, and
                    // the root is then put first, so the section holds at least the root.
                    if (!department.getPath().equals(userDetail.getRoot_department().getName())) {
                        deps.add(department);
                    }
                }
            }
            deps.add(0, userDetail.getRoot_department());
            adapter.setDepartments(deps, userDetail.getRoot_department());
            empty = !(deps.size() > 0);
        }
        // Any contacts make the list non-empty even when there are no departments.
        if (this.contacts != null && this.contacts.size() > 0) {
            empty = false;
        }
        adapter.setContacts(this.contacts, getListKey());
        adapter.notifyDataSetChanged();
        listView.requestFocus();
        // The loading view is hidden on the first result, whether it came from cache or network.
        loadingView.setVisibility(View.GONE);
        if (empty) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            // The count footer is only updated when something is shown.
            updateFooter();
        }
        listView.setOnItemClickListener(itemClickListener);
    }

    protected abstract ArrayList<Contact> loadNetworkContacts();

    @Override
    public boolean onBackPressed() {
        boolean result;
        // In search mode, back closes the search and is consumed (returns true).
        if (searchMode) {
            exitSearch();
            result = true;
        } else {
            result = super.onBackPressed();
        }
        return result;
    }

    protected abstract String getCountText();

    @Override
    public void onReselected() {
        super.onReselected();
        if (this.listView != null) {
            this.listView.smoothScrollToPositionFromTop(0, 0, 150);
        }
    }

    protected abstract String getListKey();

    public ContactSearchFragment getSearchFragment() {
        // Null until showSearchFragment has added the fragment to the overlay container.
        return (ContactSearchFragment) getChildFragmentManager().findFragmentById(R.id.home_contact_search);
    }

    protected ContactSearchFragment showSearchFragment() {
        ContactSearchFragment searchFragment = getSearchFragment();
        // Reuses an existing fragment so repeated search taps do not stack new ones; a new one
        // replaces whatever is in the overlay container.
        if (searchFragment == null) {
            searchFragment = new ContactSearchFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.home_contact_search, searchFragment).commit();
        }
        searchFragment.setOnSearchListRefreshedListener(new OnSearchListRefreshedListener() {

            @Override
            public void onKeywordChanged(String keyword) {
                // An empty or null keyword hides the result list but leaves the overlay in place.
                if (keyword == null || "".equals(keyword)) {
                    getSearchFragment().setResultVisible(false);
                }
            }

            @Override
            public void onResultsUpdated(String keywords, int count, boolean isComplete) {
                ContactSearchFragment fragment = getSearchFragment();
                if (keywords != null && keywords.length() > 0) {
                    // A non-empty query shows the overlay again if it was hidden, then shows the
                    // results.
                    if (!rootView.findViewById(R.id.home_contact_search).isShown()) {
                        setSearchVisible(1);
                    }
                    fragment.setResultVisible(true);
                } else {
                    fragment.setResultVisible(false);
                }
            }
        });
        return searchFragment;
    }

    @Override
    protected String getFragmentTag() {
        return HomeContactBaseFragment.class.getSimpleName();
    }

    public void setupActionBar() {
        if (!searchMode) {
            // The invite icon depends on the current user's isCan_invite setting.
            ActionBarHelperNew.setTitleWithSelect(((BaseActivity) getActivity()), getString(R.string.Contacts),
                    actionIconListener, SettingProvider.getContact(getActivity()).isCan_invite());
        }
    }

    protected void updateFooter() {
        String text = getCountText();
        // Empty count text removes the footer.
        if (TextUtils.isEmpty(text)) {
            if (footerView != null) {
                listView.removeFooterView(footerView);
            }
        } else {
            if (footerView == null) {
                footerView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_footer, null);
                listView.addFooterView(footerView);
            }
            ((TextView) footerView.findViewById(R.id.contact_count)).setText(text);
        }
    }

    public void loadContacts() {
        // A list already in memory, for example restored in onCreate, is shown straight away
        // without starting any loader.
        if (this.contacts != null && this.contacts.size() > 0) {
            showContacts(contacts);
        } else {
            if (refreshLayout != null) {
                refreshLayout.stopRefreshing();
            }
            // Reset so the new cache result is not dropped before the network result comes in.
            networkLoaded = false;
            TaskBuilder.getInstance().startTask(new ContactFromCacheLoader());
            TaskBuilder.getInstance().startTask(new ContactFromNetWorkLoader());
        }
    }

    protected void refreshContacts() {
        // A pull to refresh only asks the network; with no activity attached the spinner is
        // stopped and nothing is loaded.
        if (getActivity() != null) {
            TaskBuilder.getInstance().startTask(new ContactFromNetWorkLoader());
        } else {
            if (refreshLayout != null) {
                refreshLayout.stopRefreshing();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts with the search overlay hidden.
        setSearchVisible(View.VISIBLE);
        loadContacts();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 25 is the result from the contact detail screen opened through
        // CybezoRedirector.startContactManagerDetail.
        if (requestCode == 25 && resultCode == Activity.RESULT_OK) {
            final Contact deletedContact = (Contact) data.getSerializableExtra("deleted_contact");
            if (deletedContact != null) {
                // Removal waits 200 ms and is skipped if the fragment has since been detached from
                // its activity.
                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            removeContact(deletedContact);
                        }
                    }
                }, 200);
            }
            if (data.hasExtra("contact_changed")) {
                // A changed contact reloads from cache; networkLoaded is cleared so
                // showCachedContacts does not drop that result.
                networkLoaded = false;
                TaskBuilder.getInstance().startTask(new ContactFromCacheLoader());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Keys must match the ones written in onSaveInstanceState.
            contacts = (ArrayList<Contact>) savedInstanceState.getSerializable("ContactsList");
            userDetail = (UserDetail) savedInstanceState.getSerializable("user_detail");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_contact, null);
        refreshLayout = (CustomRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContacts();
            }
        });
        listView = (ListView) rootView.findViewById(R.id.listView);
        loadingView = rootView.findViewById(R.id.loading);
        // Loading is shown and the empty page hidden until showContacts gets its first result.
        loadingView.setVisibility(View.VISIBLE);
        emptyView = rootView.findViewById(R.id.emptypage);
        emptyView.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("ContactsList", contacts);
        outState.putSerializable("user_detail", userDetail);
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads the subclass's cached contacts in process and shows them in deliverResult.
     */
    class ContactFromCacheLoader extends BaseProcessable {


        @Override
        protected Object process(Bundle data) {
            return loadInBackground(data);
        }

        @Override
        protected void deliverResult(Object data) {
            showCachedContacts((ArrayList<Contact>) data);
        }

        protected void showCachedContacts(final ArrayList<Contact> contacts) {
            // Nothing is shown once the activity is gone or finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                UserInfo me = SettingProvider.getContact(baseActivity);
                userDetail = SettingProvider.getUserDetail(baseActivity, me.getId());
                // The cached list is shown only when user details are cached too and the network
                // loader has not delivered yet, so older cache data never replaces network data.
                if (contacts != null && userDetail != null && !networkLoaded) {
                    sortContacts(contacts);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showContacts(contacts);
                        }
                    });
                }
            }
        }

        protected ArrayList<Contact> loadInBackground(Bundle data) {
            return loadCachedContacts();
        }
    }

    /**
     * Fetches contacts and user details from the server; its result overrides cache results and
     * ends the refresh spinner.
     */
    class ContactFromNetWorkLoader extends BaseProcessable {


        @Override
        protected Object process(Bundle data) {
            return loadInBackground(data);
        }

        @Override
        protected void deliverResult(Object data) {
            showNetworkContacts((ArrayList<Contact>) data);
        }

        protected void showNetworkContacts(final ArrayList<Contact> contacts) {
            // Set before the null check, so even a failed network load stops later cache results
            // from being shown.
            networkLoaded = true;
            if (contacts != null) {
                sortContacts(contacts);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the global dirty flag once fresh contacts are on screen.
                        CybezoConfiguration.contactListDirty = false;
                        showContacts(contacts);
                    }
                });
            }
            // The spinner is stopped whether or not contacts came back.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (refreshLayout != null) {
                        refreshLayout.stopRefreshing();
                    }
                }
            });
        }

        protected ArrayList<Contact> loadInBackground(Bundle data) {
            // Contacts are fetched first, then the user details that showContacts needs for the
            // department section.
            ArrayList<Contact> contacts = loadNetworkContacts();
            Contact me = SettingProvider.getContact(getActivity());
            DataTypes.UserDetailBundle detailBundle = NetworkManager.initInstance(getActivity()).getUserDetailDefault(me.getId(), HomeContactBaseFragment.this);
            if (detailBundle != null && detailBundle.user != null) {
                // Saved so later cache loads in showCachedContacts can find the same details.
                userDetail = detailBundle.user;
                SettingProvider.saveUserDetail(baseActivity, userDetail);
            }
            return contacts;
        }

    }

    /**
     * Fetches the enterprise invite link and keeps it in settings for the caller's deliverResult
     * to read; process always returns true, whatever the outcome.
     */
    class GetEnterpriseInviteLink extends BaseProcessable {

        @Override
        protected Object process(Bundle params) {
            DataTypes.InviteLinkResponse reponse = NetworkManager.initInstance(getActivity()).getEnterpriseInviteLink(new ExceptionHandleCallBack() {
                @Override
                public boolean handleException(final NetworkException exception) {
                    // Errors are ignored once the activity is gone.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return false;
                    }
                    // A missing invite link and used-up seats both show the server's message in an
                    // error alert; any other error goes to the activity's generic handler.
                    if (exception != null && exception.getExceptionType() == NetworkException.NetExcep.invite_link_not_exist) {
                        HomeContactBaseFragment.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageBoxFactory.createAlertBox(
                                        getString(R.string.tips),
                                        getString(R.string.ok),
                                        MessageBoxFactory.ALERT_TYPE.ERROR,
                                        exception.getMessage()).show(getChildFragmentManager(), "enterprise_up");
                            }
                        });
                    } else if (exception != null && exception.getExceptionType() == NetworkException.NetExcep.enterprise_seats_used_up) {
                        HomeContactBaseFragment.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageBoxFactory.createAlertBox(
                                        getString(R.string.tips),
                                        getString(R.string.ok),
                                        MessageBoxFactory.ALERT_TYPE.ERROR,
                                        exception.getMessage()).show(getChildFragmentManager(), "enterprise_up");
                            }
                        });
                    } else {
                        ((BaseActivity) getActivity()).handleException(exception);
                    }
                    return false;
                }
            });
            // A null response clears any previously saved link, so the caller does not open the
            // send screen with a stale one.
            if (reponse != null) {
                SettingProvider.saveInviteLink(getActivity(), reponse);
            } else {
                SettingProvider.clearInviteLink(getActivity());
            }
            return true;
        }

        @Override
        protected void deliverResult(Object data) {
        }
    }
}

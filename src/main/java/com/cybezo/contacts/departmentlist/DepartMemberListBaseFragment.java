/*
 * Abstract fragment that lists one department's child departments and member contacts, with a path
 * title and pull-to-refresh. refreshData shows the loading view when the list is empty and starts
 * a background task that reads child departments from local storage, sorted by name. Until one
 * succeeds, it also starts a network task that returns the department, its members and a header
 * list. Both tasks hand their results to one shared adapter on the UI thread. Tapping a department
 * asks slideRequestImpl, which is set through setSlideRequest, to slide to it. A
 * department_not_found error deletes the local record and shows an alert whose OK button goes
 * back.
 */
package com.cybezo.contacts.departmentlist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.contacts.holder.ContactItemHolder;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.Contact;
import com.cybezo.model.department.Department;
import com.cybezo.network.NetworkException;
import com.cybezo.orm.LibraryService;
import com.cybezo.sort.Sort;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.widget.fragmentslide.FragSlideDataGetImpl;
import com.cybezo.widget.fragmentslide.FragSlideRequestImpl;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.Collections;

public abstract class DepartMemberListBaseFragment extends BaseFragment implements FragSlideDataGetImpl {
    /**
     * The six title fields are read from the arguments in onCreate, with resource defaults, and
     * passed unchanged to DepartmentPathTitleHolder in initPathTitle.
     */
    protected int titleBgColor;
    protected int titleClickableColor;
    protected int titleDefaultColor;
    protected int titleBgHeight;
    protected int titleArrowRes;
    protected boolean titleDividerVisible;
    DepartmentPathTitleHolder titleView;
    DepartmentContactListAdapter adapter;
    /**
     * Holds the "from" argument; "from_contact_home" makes a contact tap open the contact manager
     * instead of the user detail.
     */
    String source;
    /**
     * Taken from saved state first, else from the arguments, and replaced by the department the
     * fetch task returns on success.
     */
    Department department;
    protected FragSlideRequestImpl<Department> slideRequestImpl;
    CustomRefreshLayout refreshLayout;
    private ListView listView;
    private View headerView;
    View loadingView;
    private int selectionMode;
    /**
     * Set only after a successful fetch; while false, every refreshData call fetches again, after
     * that only pull-to-refresh does.
     */
    boolean hasLoaded = false;
    /**
     * checkEnable is given to the adapter when it is created; filterMe makes showContacts drop the
     * signed-in user from the list.
     */
    private boolean checkEnable, filterMe;
    private View footerView;
    /**
     * Kept so that a second not-found alert is not stacked on a visible one.
     */
    BaseMessageBox messageBox;

    /**
     * Sorts departments in ascending order by name; a null department gives a null key.
     */
    Sort<Department> nameSort = new Sort<Department>(Sort.Type.name, Sort.Order.asc) {
        @Override
        protected String getKey(Department department) {
            return department != null ? department.getName() : null;
        }
    };

    /**
     * Works in two steps: process reads and sorts the child departments, then deliverResult posts
     * them to the adapter on the UI thread.
     */
    private void loadLocalDepartments() {
        TaskBuilder.getInstance().startTask(new BaseProcessable() {
            @Override
            protected Object process(Bundle args) {
                return loadDepartments(args);
            }

            @Override
            protected void deliverResult(Object result) {
                publishDepartments((ArrayList<Department>) result);
            }

            protected void publishDepartments(final ArrayList<Department> departments) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.setDepartments(departments);
                        }

                    }
                });

            }

            protected ArrayList<Department> loadDepartments(Bundle bundle) {
                // Reads department.getId(), so department must be non-null when the task runs, and
                // the library result is cast to ArrayList so it can be sorted in place.
                ArrayList<Department> dbDepart = (ArrayList<Department>) LibraryService.getInstance(baseActivity).getChildDepartments(department.getId());
                // 获得子部门列表，直接排序
                Collections.sort(dbDepart, nameSort.comparator());
                return dbDepart;
            }

        });

    }

    private void fetchDepartmentMembers(boolean isRefreshByUser) {
        Bundle bundle = new Bundle();
        // The department and the user-refresh flag go to DepartmentUserGetTask in a bundle under
        // the keys "department" and "isRefreshByUser".
        bundle.putSerializable("department", department);
        bundle.putSerializable("isRefreshByUser", isRefreshByUser);
        TaskBuilder.getInstance().startTask(new DepartmentUserGetTask(baseActivity) {

            @Override
            protected void onUsersLoaded(boolean isSuccess, Department department, final ArrayList<Department> departments,
                                         final ArrayList<Contact> contacts, final boolean isRefresh) {
                // The returned department replaces the field before the UI runnable runs, so the
                // path title and the director passed to the adapter come from the fetched copy.
                if (isSuccess) {
                    hasLoaded = true;
                    DepartMemberListBaseFragment.this.department = department;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateHeaderView(departments);
                            refreshDepartmentTitle(DepartMemberListBaseFragment.this.department);
                            showContacts(contacts, isRefresh);
                        }
                    });
                }
                // Runs whether or not the fetch succeeded, so the loading view and the refresh
                // spinner are cleared after every result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        if (refreshLayout != null) {
                            refreshLayout.stopRefreshing();
                        }
                    }
                });
            }

            @Override
            public boolean handleException(NetworkException e) {
                // Routes network errors to this fragment's handler, which deals with a missing
                // department before falling back to the base class.
                return DepartMemberListBaseFragment.this.handleException(e);
            }
        }, bundle);

    }

    /**
     * Subclass hook: return a list header built from the fetched departments, or null for none;
     * updateHeaderView compares the result with the current header using equals.
     */
    protected View getHeaderView(ArrayList<Department> topDepartments) {
        return null;
    }


    public void setSelectionMode(int mode) {
        this.selectionMode = mode;
    }

    /**
     * Until this runs, titleView is null, so refreshDepartmentTitle shows no path and
     * getTitleViews returns null. Tapping a path item slides to that department.
     */
    protected void initPathTitle(View rootView) {
        titleView = new DepartmentPathTitleHolder(baseActivity, rootView,
                titleBgHeight, titleDividerVisible, titleBgColor, titleClickableColor, titleDefaultColor, titleArrowRes);
        titleView.setItemClickListener(new ContactItemHolder.OnItemClickListener<Department>() {
            @Override
            public void onItemClick(View view, Department department, int position) {
                openDepartment(department);
            }
        });
    }

    /**
     * Subclass hook, called in onCreateView just after the ListView is found and before the
     * adapter is set on it.
     */
    protected void setupListView(ListView list) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so after recreation the fragment shows the
        // department it last displayed. The arguments must still be present, because args is used
        // without a check.
        if (savedInstanceState != null) {
            department = (Department) savedInstanceState.getSerializable("department_info");
        }
        Bundle args = getArguments();
        if (department == null) {
            department = (Department) args.getSerializable("department_info");
        }
        source = args.getString("from");
        titleBgColor = args.getInt("titleBgColor", getResources()
                .getColor(R.color.bg_page_color));
        titleClickableColor = args.getInt("titleTextClickAbleColor", getResources().getColor(R.color.grey));
        titleDefaultColor = args.getInt("titleTextDefaultColor", getResources().getColor(R.color.actionbar_bg));
        // Defaults to false when the argument is absent.
        titleDividerVisible = args.getBoolean("titleDividerVisible");
        titleBgHeight = args.getInt("titleBgHeight", (int) getResources().getDimension(R.dimen.departmentlist_selecte_member_header_height));
        titleArrowRes = args.getInt("titleArrowRes", R.drawable.ic_vector_gray_right_arrow);
        checkEnable = args.getBoolean("checkEnable", false);
        filterMe = args.getBoolean("filterMe", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_depart_list, null);
        refreshLayout = (CustomRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always fetches from the network, even after hasLoaded is set.
                fetchDepartmentMembers(true);
            }
        });
        listView = (ListView) view.findViewById(R.id.list);
        setupListView(listView);
        loadingView = view.findViewById(R.id.loading);
        // The adapter survives view recreation and is set on each newly inflated ListView.
        if (adapter == null) {
            adapter = new DepartmentContactListAdapter(baseActivity, checkEnable);
        }
        listView.setAdapter(adapter);
        adapter.setContactClickListener(new ContactItemHolder.OnItemClickListener<Contact>() {
            @Override
            public void onItemClick(View view, Contact contact, int position) {
                if (contact != null) {
                    if ("from_contact_home".equals(source)) {
                        // 从联系人主页进来并且点击了成员列表
                        CybezoRedirector.startContactManager(baseActivity, contact);
                    } else {
                        CybezoRedirector.openUserDetail(baseActivity, contact);
                    }
                }
            }
        });
        adapter.setDepartmentClickListener(new ContactItemHolder.OnItemClickListener<Department>() {
            @Override
            public void onItemClick(View view, Department department, int position) {
                if (department != null) {
                    openDepartment(department);
                }
            }
        });
        Fragment parent = getParentFragment();
        // A parent fragment that implements OnItemSelectedListener receives the adapter's contact
        // selection events.
        if (parent instanceof ContactItemHolder.OnItemSelectedListener) {
            adapter.setContactSelectedListener((ContactItemHolder.OnItemSelectedListener) parent);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A page loads when it is first shown; the slide manager reloads a page shown again.
        refreshData();
    }

    /**
     * Removes the given contact from the adapter's list; does nothing before onCreateView has
     * created the adapter.
     */
    public void selectContact(Contact contact) {
        if (adapter != null) {
            adapter.removeContact(contact);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key as the argument, so onCreate reads both sources the same way.
        outState.putSerializable("department_info", department);
    }

    protected void openDepartment(Department department) {
        // Does nothing until setSlideRequest has given a slide target.
        if (slideRequestImpl != null) {
            slideRequestImpl.requestSlideTo(department);
        }
    }

    public void setSlideRequest(FragSlideRequestImpl<Department> slide) {
        slideRequestImpl = slide;
    }

    /**
     * An empty or null string removes the footer. Any other string inflates and adds the footer on
     * the first call, and later calls only change its text. Nothing happens without a list or when
     * the activity is gone or finishing.
     */
    protected void showFooterCount(String str) {
        if (listView == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (TextUtils.isEmpty(str)) {
            if (footerView != null) {
                listView.removeFooterView(footerView);
            }
        } else {
            if (footerView == null) {
                footerView = LayoutInflater.from(activity).inflate(R.layout.contact_footer, null);
                listView.addFooterView(footerView);
            }
            ((TextView) footerView.findViewById(R.id.contact_count)).setText(str);

        }

    }

    /**
     * When isPartial is true, a footer says that only part of the list is shown; when false, the
     * footer is removed. The department's director is passed to the adapter with the contacts.
     */
    protected void showContacts(ArrayList<Contact> contacts, boolean isPartial) {
        listView.setVisibility(View.VISIBLE);
        if (contacts != null && filterMe) {
            contacts = removeSelf(contacts);
        }
        adapter.setContacts(contacts, department != null ? department.getDirector() : null);
        showFooterCount(isPartial ? baseActivity.getString(R.string.only_show_part_more_search) : null);

    }


    @Override
    public boolean handleException(NetworkException e) {
        if (handleDepartmentNotFound(e)) {
            return true;
        } else {
            return super.handleException(e);
        }
    }

    /**
     * Asks local storage for the department's path and shows it in the title when the title
     * exists.
     */
    public void refreshDepartmentTitle(Department department) {
        if (titleView != null) {
            titleView.showPath(LibraryService.getInstance(baseActivity).getDepartmentPath(department));
        }
        if (baseActivity != null) {
            baseActivity.isCustomToolbar();
        }
    }

    /**
     * If getHeaderView returns the view already in place, nothing changes. A different view
     * replaces the old header, and null removes the old one.
     */
    public void updateHeaderView(ArrayList<Department> topDepartments) {
        View headerView = getHeaderView(topDepartments);
        if (headerView == null) {
            if (this.headerView != null) {
                listView.removeHeaderView(this.headerView);
            }
            return;
        } else if (headerView.equals(this.headerView)) {
            return;
        }
        if (this.headerView != null) {
            listView.removeHeaderView(this.headerView);
        }
        this.headerView = headerView;
        listView.addHeaderView(this.headerView);
    }

    /**
     * Only a department_not_found error returns true. It then deletes the department from local
     * storage, sets CybezoConfiguration.departmentCacheValid to false and shows the alert. Any
     * other error returns false.
     */
    protected boolean handleDepartmentNotFound(NetworkException e) {
        String message = "";
        if (NetworkException.NetExcep.department_not_found.equals(e.getExceptionType())) {
            message = getString(R.string.department_not_exist);
            LibraryService.getInstance(baseActivity).deleteDepartment(department.getId());
            CybezoConfiguration.departmentCacheValid = false;
        }
        if (TextUtils.isEmpty(message)) {
            return false;
        } else {
            showDepartmentNotFoundAlert(message);
            return true;
        }
    }

    /**
     * If an alert is already visible, no second one is shown; otherwise any old box is dismissed
     * first. Pressing OK dismisses the box and calls slideRequestImpl.requestBack, so a slide
     * target must have been set.
     */
    private void showDepartmentNotFoundAlert(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messageBox != null) {
                    if(messageBox.isVisible()){
                        return;
                    }
                    messageBox.dismiss();
                }
                messageBox = MessageBoxFactory.createAlertBoxWithListener(baseActivity.getString(R.string.tips),
                        baseActivity.getString(R.string.ok),
                        MessageBoxFactory.ALERT_TYPE.ERROR, message, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                messageBox.dismiss();
                                slideRequestImpl.requestBack();
                            }
                        });
                messageBox.show(getChildFragmentManager(), "department_not_exist");
            }
        });
    }


    @Override
    public ArrayList<View> getTitleViews() {
        if (titleView != null) {
            ArrayList<View> views = new ArrayList<>();
            views.add(titleView.getScrollView());
            return views;
        }
        return null;
    }

    /**
     * Contact equality decides which entry matches the signed-in user from SettingProvider, and
     * the list is changed in place. If the activity is gone or finishing, the list comes back
     * unchanged.
     */
    protected ArrayList<Contact> removeSelf(ArrayList<Contact> contacts) {
        if (contacts == null) {
            return null;
        }
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return contacts;
        }
        contacts.remove(SettingProvider.getContact(activity));
        return contacts;
    }

    public Department getDepartment() {
        return department;
    }

    public boolean isSlideable() {
        return false;
    }

    /**
     * Scans the visible rows and returns the contact image of the first row whose tag is a
     * ContactItemHolder, or null if there is none.
     */
    public View findFirstContactImage() {
        if (listView != null) {
            for (int i = listView.getFirstVisiblePosition(); i < listView.getLastVisiblePosition(); i++) {
                // child views are indexed relative to the first visible position
                View view = listView.getChildAt(i - listView.getFirstVisiblePosition());
                if (view != null && view.getTag() != null && view.getTag() instanceof ContactItemHolder) {
                    return view.findViewById(R.id.contact_img);
                }
            }
        }
        return null;
    }

    /**
     * Must run after onCreateView, since listView and loadingView are used without checks. Rows
     * already shown stay on screen, and the loading view appears only when the adapter is empty.
     * Local child departments are reloaded on every call.
     */
    public void refreshData() {
        if (adapter == null || adapter.getCount() <= 0) {
            listView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }

        loadLocalDepartments();

        if (!hasLoaded) {
            fetchDepartmentMembers(false);
        }
    }

    @Override
    protected String getPageName() {
        return DepartMemberListBaseFragment.class.getSimpleName();
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.stopRefreshing();
        }
    }
}

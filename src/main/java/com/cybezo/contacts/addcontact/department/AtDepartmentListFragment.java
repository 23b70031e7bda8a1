/*
 * Shows a flat, selectable list of departments and reports the current selection to listeners.
 * onCreate reads the item type id from the intent, onCreateView finds the views and builds the
 * adapter through setupList, and onActivityCreated applies any selection passed in the intent
 * before it either restores saved departments or starts a load. startLoader runs
 * DepartmentListLoader through TaskBuilder: its process calls fetchDepartments, which fetches the
 * full list or runs a keyword search. Its deliverResult posts the result to the UI thread, where
 * showBundle and showDepartments switch between the list and the empty page. Selection changes in
 * the adapter turn search on or off and are forwarded to selectedListener.
 */
package com.cybezo.contacts.addcontact.department;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.cybezo.CybezoRedirector;
import com.cybezo.common.Blankpage;
import com.cybezo.common.UserGuide;
import com.cybezo.contacts.adapter.DepartmentSelectedListAdapter;
import com.cybezo.contacts.addcontact.listener.OnRequestSearchContentListener;
import com.cybezo.contacts.holder.DepartmentItemHolder;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Group;
import com.cybezo.model.UserInfo;
import com.cybezo.model.department.Department;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.search.Interface.OnSelectedListUpdate;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SettingProvider;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AtDepartmentListFragment extends BaseFragment {
    /**
     * Read from the intent extra "item_typed_id" in onCreate and, when non-empty, sent as the
     * request parameter of the same name.
     */
    protected String itemTypeId;

    /**
     * Replaced by the list handed to showDepartments, not copied into.
     */
    protected ArrayList<Department> departments = new ArrayList<>();
    protected CustomRefreshLayout refreshLayout;
    protected ListView listView;
    protected FrameLayout emptyView;
    protected View loadingView;
    /**
     * Built in setupList; its rows call back into this fragment.
     */
    protected CollabAtDepartmentListAdapter adapter;
    /**
     * Created once by startLoader and reused for every later load or refresh.
     */
    protected DepartmentListLoader loader;
    protected OnRequestSearchContentListener searchListener;
    protected OnSelectedListUpdate selectedListener;
    protected ArrayList<Group> disabledGroups = null;

    /**
     * With no keyword it asks for the full department contacts and passes this fragment as the
     * exception callback. Otherwise it runs a keyword search for page 1 with a handler that
     * returns true for every NetworkException.
     */
    protected DataTypes.ContactsItemBundle fetchDepartments(String s) {
        BaseActivity activity = (BaseActivity) getActivity();
        HashMap<String, Object> params = new HashMap<>();
        // An empty or null id sends an empty parameter map.
        if (!TextUtils.isEmpty(itemTypeId)) {
            params.put("item_typed_id", itemTypeId);
        }
        AppDebug.debug(getPageName(), "=============================>>>>>>>>>>>>>>>>>>> item_type_id " + itemTypeId);
        if (s == null || "".equals(s)) {
            return NetworkManager.initInstance(activity).getDepartmentContacts(params, true, this);
        } else {
            return NetworkManager.initInstance(activity).
                    searchDepartmentContacts(params, s, true, 1, new ExceptionHandleCallBack() {
                        @Override
                        public boolean handleException(NetworkException e) {
                            return true;
                        }
                    });
        }
    }


    /**
     * Pull-to-refresh reloads with whatever the search listener currently holds, and does nothing
     * while no search listener is set. The adapter must exist before showDepartments or
     * updateSelected run, which is why it is built here.
     */
    protected void setupList() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (searchListener != null)
                    startLoader(searchListener.getSearchContent());
            }
        });
        adapter = new CollabAtDepartmentListAdapter(this, getActivity());
    }

    public void setSearchListener(OnRequestSearchContentListener searchListener) {
        this.searchListener = searchListener;
    }

    protected void showBundle(DataTypes.ContactsItemBundle bundle) {
        showDepartments(bundle.departments);
    }

    public void setSelectedListener(OnSelectedListUpdate selectedListener) {
        this.selectedListener = selectedListener;
    }

    /**
     * Attaches the adapter on the first call and stops the refresh spinner. It swaps in the new
     * list and shows the empty page for a null or empty list; otherwise it fills the adapter,
     * shows the list and schedules the guide. The loading view is hidden in both cases.
     */
    protected void showDepartments(ArrayList<Department> departments) {
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }
        refreshLayout.stopRefreshing();
        if (this.departments != null)
            this.departments.clear();
        this.departments = departments;
        if (this.departments == null || this.departments.size() == 0) {
            showEmptyView();
        } else {
            adapter.setDepartments(this.departments);
            showListView();
            showUserGuide();
        }
        hideLoading();
    }

    /**
     * Returns null until setupList has created the adapter.
     */
    public ArrayList<Department> getSelectedDepartments() {
        return adapter != null ? adapter.getSelectedDepartments() : null;
    }

    /**
     * Holds a strong reference to the fragment. process builds the result and deliverResult hands
     * it to the fragment on the UI thread.
     */
    public static class DepartmentListLoader extends BaseProcessable {
        final AtDepartmentListFragment fragment;

        protected DepartmentListLoader(AtDepartmentListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Object process(Bundle bundle) {
            // The "keywords" key is absent when startLoader got null or "", so getString yields
            // null and the full list is fetched.
            DataTypes.ContactsItemBundle departments = fragment.fetchDepartments(bundle.getString("keywords"));
            // A null fetch result becomes an empty bundle, so the cast and showBundle in
            // deliverResult always receive an object.
            return departments != null ? departments : new DataTypes.ContactsItemBundle();
        }

        @Override
        protected void deliverResult(final Object o) {
            // Drops the result when the activity is gone or finishing, so no views of a dead
            // screen are touched.
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing())
                fragment.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataTypes.ContactsItemBundle bundle = (DataTypes.ContactsItemBundle) o;
                        fragment.showBundle(bundle);
                    }
                });
        }
    }

    /**
     * Puts the keyword into the task bundle only when it is non-empty; for example,
     * startLoader("") and startLoader(null) both load the full list.
     */
    protected void startLoader(String s) {
        if (loader == null) {
            loader = new DepartmentListLoader(this);
        }
        Bundle bundle = new Bundle();
        if (s != null && !"".equals(s)) {
            bundle.putSerializable("keywords", s);
        }
        TaskBuilder.getInstance().startTask(loader, bundle, false);
    }

    /**
     * Does nothing, including notifying the listener, when the adapter has not been built yet.
     */
    protected void updateSelected(ArrayList<Department> list) {
        if (adapter != null) {
            adapter.setSelectedDepartments(list);
            if (selectedListener != null) {
                selectedListener.onSelectedListUpdate(list);
            }
        }
    }

    /**
     * The isShown check stops the blank page from being rebuilt while it is already visible.
     */
    protected void showEmptyView() {
        if (!emptyView.isShown()) {
            Blankpage.showBlankPageWithImage(getActivity(), emptyView, baseActivity.getString(R.string.current_list_empty), R.drawable.idon_blank_department);
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    protected void showListView() {
        emptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    protected void showLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    /**
     * The 300 ms delay gives the list time to lay out its rows before the first row's name view is
     * looked up. The activity is checked again because the fragment may have been detached in the
     * meantime.
     */
    public void showUserGuide() {
        if (!UserGuide.isDepartmentItemNameGuideShown(getActivity())) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseActivity activity = (BaseActivity) getActivity();
                    if (activity != null && !activity.isFinishing())
                        UserGuide.showDepartmentNameTips(activity, getFirstGroupNameView());
                }
            }, 300);
        }
    }

    @Override
    protected String getPageName() {
        return AtDepartmentListFragment.class.toString();
    }

    /**
     * Looks up the group name view inside the first child row currently laid out in the list.
     */
    public View getFirstGroupNameView() {
        return listView.getChildAt(0).findViewById(R.id.group_name);
    }

    /**
     * The intent's preselection is applied first, so the adapter already knows the selected items
     * when the rows arrive. After that, departments saved under "ContactBundle" are shown
     * directly; without them a full, keyword-free load starts and the loading view is shown.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.hasExtra("Select_DepartmentsList")) {
            ArrayList<Department> list = (ArrayList<Department>) intent.getSerializableExtra("Select_DepartmentsList");
            if (list != null && list.size() > 0) {
                updateSelected(list);
                // Search is turned on only when the initial selection is non-empty.
                searchListener.setSearchEnabled(true);
            }
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("ContactBundle")) {
            ArrayList<Department> saved = (ArrayList<Department>) savedInstanceState.getSerializable("ContactBundle");
            if (saved != null)
                showDepartments(saved);
        } else {
            startLoader(null);
            showLoading();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        itemTypeId = intent.getExtras().getString("item_typed_id");
        if (intent.hasExtra("dissableed_contact_list")) {
            disabledGroups = (ArrayList<Group>) intent.getSerializableExtra("dissableed_contact_list");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.departmentlist_nolevel, null);
        loadingView = rootView.findViewById(R.id.loading);
        emptyView = (FrameLayout) rootView.findViewById(R.id.emptyview);
        refreshLayout = (CustomRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        listView = (ListView) rootView.findViewById(R.id.listView);
        // Tapping a row toggles the selection held for that row's view.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.toggleSelection(view);
            }
        });
        // Runs after the views are found because setupList uses refreshLayout.
        setupList();
        return rootView;
    }

    /**
     * Wires click handlers for each row and, whenever the selection changes, updates the search
     * state and forwards the selection.
     */
    static class CollabAtDepartmentListAdapter extends DepartmentSelectedListAdapter {
        final AtDepartmentListFragment fragment;

        public CollabAtDepartmentListAdapter(AtDepartmentListFragment fragment, Context context) {
            super(context);
            this.fragment = fragment;
        }

        @Override
        protected void onItemBound(DepartmentItemHolder holder, final Department department) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.adapter.toggleDepartment(department);
                }
            };

            UserInfo userInfo = SettingProvider.getContact(fragment.getActivity());
            if (userInfo == null || userInfo.isPersonal_user() || department.getEnterprise_id() != userInfo.getEnterprise_id()) {
                holder.setNameClickListener(listener);
            } else {
                holder.setImageClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CybezoRedirector.startDepartmentList(fragment.getActivity(), department.getId(), false);
                    }
                });
            }
            holder.setLayoutClickListener(listener);
        }

        @Override
        protected void onSelectionChanged(boolean isChecked) {
            // Search is enabled exactly when at least one department is selected, so removing the
            // last one turns it off.
            if (selectedDepartments.size() > 0) {
                fragment.searchListener.setSearchEnabled(true);
            } else {
                fragment.searchListener.setSearchEnabled(false);
            }
            if (fragment.selectedListener != null) {
                fragment.selectedListener.onSelectedListUpdate(getSelectedDepartments());
            }
        }
    }
}

/*
 * Shows the department hierarchy as an expandable tree with checkboxes and keeps a selection list
 * that the tree view edits directly. onCreate reads disabled department ids from the intent.
 * onActivityCreated takes the selection from the intent and calls loadContacts, or on recreation
 * restores the root department and selection from saved state. loadContacts fetches the root
 * through ContactOperatorHelper and posts showDepartment to the UI thread, which builds the tree
 * through showTree and buildTreeNode or shows the empty page. DepartmentTreeView binds each node:
 * disabled ids stay checked and locked, while other checkboxes add or remove their department from
 * the shared list and notify the listener.
 */
package com.cybezo.contacts.addcontact.department;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cybezo.CybezoRedirector;
import com.cybezo.common.Blankpage;
import com.cybezo.common.UserGuide;
import com.cybezo.contacts.DepartmentItem;
import com.cybezo.contacts.business.ContactOperatorHelper;
import com.cybezo.contacts.departmentlist.IconTreeItemHolder;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.department.Department;
import com.cybezo.network.NetworkException;
import com.cybezo.search.Interface.OnSelectedListUpdate;
import com.cybezo.utils.SystemHelper;
import com.cybezo.widget.treelist.model.BaseNodeViewHolder;
import com.cybezo.widget.treelist.model.TreeNode;
import com.cybezo.widget.treelist.view.AndroidTreeView;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

public class DepartmentTreeListFragment extends BaseFragment {
    /**
     * Edited in place by DepartmentTreeView checkbox clicks and replaced wholesale from the intent
     * or saved state. Membership checks with contains and remove depend on Department equality.
     */
    ArrayList<Department> selectedDepartments = new ArrayList<>();
    protected View loadingView;
    private RelativeLayout container;
    private FrameLayout emptyView;
    protected OnSelectedListUpdate selectedListener;
    /**
     * Root department last shown; saved under "department_info" so a recreated screen can rebuild
     * without refetching.
     */
    private Department department;

    /**
     * Departments with these ids are shown checked with a locked checkbox.
     */
    protected ArrayList<Long> disabledIds = null;

    /**
     * A null root shows the empty page and clears the selection; otherwise it builds the tree and
     * schedules the guide. The listener then receives the live selection list rather than a copy,
     * and the loading view is hidden.
     */
    final void showDepartment(Department department) {
        if (department == null) {
            this.showEmptyView();
            if (selectedDepartments != null)
                selectedDepartments.clear();
        } else {
            this.showTree(department);
            this.showTreeView();
            this.showUserGuide();
        }
        if (selectedListener != null) {
            selectedListener.onSelectedListUpdate(selectedDepartments);
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Shows the loading view and requests departments; onPrepare returns true and errors go to
     * handleException. The result is treated as the root Department and is shown only while the
     * activity is still alive.
     */
    protected void loadContacts() {
        loadingView.setVisibility(View.VISIBLE);
        ContactOperatorHelper.loadDepartments(getActivity(), true, new ContactOperatorHelper.OperatorCallBack() {
            @Override
            public void onError(NetworkException e) {
                handleException(e);
            }

            @Override
            public boolean onPrepare() {
                return true;
            }

            @Override
            public boolean onResult(final Object o) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing())
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDepartment((Department) o);
                        }
                    });
                return true;
            }
        });
    }

    /**
     * Wraps the root department in a tree with padding of 10 dp on every side. It replaces any
     * previous tree in the container and expands one level, so the root's direct children are
     * visible.
     */
    protected void showTree(Department department) {
        this.department = department;
        TreeNode root = TreeNode.root();
        root.addChildren(new TreeNode[]{buildTreeNode(department)});
        AndroidTreeView tView = new DepartmentTreeView(this, getActivity(), root);
        tView.setDefaultAnimation(true);
        tView.setUse2dScroll(false);
        tView.setDefaultViewHolder(IconTreeItemHolder.class);
        int margin = SystemHelper.dpToPx(baseActivity, 10.0F);
        tView.setNodePadding(margin, margin, margin, margin);
        container.removeAllViews();
        container.addView(tView.getView());
        tView.expandLevel(1);
    }


    public void setSelectedListener(OnSelectedListUpdate selectedListener) {
        this.selectedListener = selectedListener;
    }

    /**
     * Builds nodes depth first, filling a child array sized by getChildrenCount from getChildren
     * in order. For example, a root with two childless departments yields three nodes, and a leaf
     * gets no children added.
     */
    protected TreeNode buildTreeNode(Department department) {
        TreeNode itemTreeNode = new TreeNode(department);
        int childrenCount = department.getChildrenCount();
        if (childrenCount > 0) {
            TreeNode[] childrenNodes = new TreeNode[childrenCount];
            ArrayList<Department> children = department.getChildren();
            for (int i = 0; i < children.size(); i++) {
                childrenNodes[i] = buildTreeNode(children.get(i));
            }
            itemTreeNode.addChildren(childrenNodes);
        }
        return itemTreeNode;
    }

    protected void showEmptyView() {
        if (!emptyView.isShown()) {
            Blankpage.showBlankPageWithImage(getActivity(), emptyView, baseActivity.getString(R.string.current_list_empty), R.drawable.idon_blank_department);
            emptyView.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
        }
    }

    protected void showTreeView() {
        emptyView.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Only runs once a root department has been shown; the 300 ms delay lets the tree lay out
     * before its first name view is located.
     */
    public void showUserGuide() {
        if (!UserGuide.isDepartmentItemNameGuideShown(getActivity()) && department != null) {
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseActivity activity = (BaseActivity) getActivity();
                    if (activity != null && !activity.isFinishing())
                        UserGuide.showDepartmentNameTips(activity, getFirstGroupNameView());
                }
            }, 300);
        }
    }

    /**
     * Treats the container's first child as a FrameLayout, takes that layout's first child and
     * searches it for the group name view.
     */
    public View getFirstGroupNameView() {
        View root = container.getChildAt(0);
        root = ((FrameLayout) root).getChildAt(0);
        return root.findViewById(R.id.group_name);
    }

    /**
     * Returns a copy so callers cannot change the list the tree edits.
     */
    public ArrayList<Department> getSelectedDepartments() {
        ArrayList<Department> list = new ArrayList<>();
        list.addAll(selectedDepartments);
        return list;
    }

    /**
     * Reports zero when the selection list is null.
     */
    public int getSelectedCount() {
        return selectedDepartments != null ? selectedDepartments.size() : 0;
    }


    @Override
    protected String getPageName() {
        return DepartmentTreeListFragment.class.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First start: the selection comes from the intent, then the data loads. Recreation: both
        // come back from saved state, and data is fetched only if none was saved.
        if (savedInstanceState == null) {
            Intent intent = getActivity().getIntent();
            if (intent != null && intent.hasExtra("Select_DepartmentsList")) {
                selectedDepartments = (ArrayList<Department>) intent.getSerializableExtra("Select_DepartmentsList");
            }
            loadContacts();
        } else {
            // The restored selection can be null because onSaveInstanceState skips a null list.
            department = (Department) savedInstanceState.getSerializable("department_info");
            selectedDepartments = (ArrayList<Department>) savedInstanceState.getSerializable("Select_DepartmentsList");
            if (department != null) {
                showDepartment(department);
            } else {
                loadContacts();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.hasExtra("dissableed_contact_list")) {
            disabledIds = (ArrayList<Long>) intent.getSerializableExtra("dissableed_contact_list");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.departmentlist, null);
        this.container = (RelativeLayout) rootView.findViewById(R.id.container);
        emptyView = (FrameLayout) rootView.findViewById(R.id.emptyview);
        loadingView = rootView.findViewById(R.id.loading);
        return rootView;
    }

    /**
     * The root is stored even when null, in which case recreation falls back to loadContacts.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("department_info", department);
        if (selectedDepartments != null)
            outState.putSerializable("Select_DepartmentsList", selectedDepartments);
    }

    static class DepartmentTreeView extends AndroidTreeView {
        final DepartmentTreeListFragment fragment;

        public DepartmentTreeView(DepartmentTreeListFragment fragment, Context context, TreeNode root) {
            super(context, root);
            this.fragment = fragment;
        }

        /**
         * Linear scan over the disabled ids; returns false when the list is null or empty.
         */
        private boolean isDisabledId(long departmentId) {
            if (fragment.disabledIds != null && fragment.disabledIds.size() > 0) {
                for (Long id : fragment.disabledIds) {
                    if (id.longValue() == departmentId) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        protected void onNodeViewCreated(View nodeView, TreeNode node, BaseNodeViewHolder baseNodeViewHolder) {
            if (baseNodeViewHolder instanceof IconTreeItemHolder) {
                DepartmentItem item = ((IconTreeItemHolder) baseNodeViewHolder).departmentItem;
                final Department department = (Department) node.getValue();
                if (item != null) {
                    bindItem(item, department);
                    boolean isChecked = fragment.selectedDepartments.contains(department);
                    if (!isDisabledId(department.getId())) {  //禁用的节点保持选中，不随选中列表变化
                        item.setChecked(isChecked);
                    }
                    if (isChecked) {
                        node.setSelected(true);
                    }
                }
            }
        }

        /**
         * The group name always opens that department's own list. Disabled departments get a
         * checked, locked checkbox with no click handler; others get a handler that edits the
         * shared selection.
         */
        protected void bindItem(final DepartmentItem item, final Department department) {
            item.setOnGroupNameClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CybezoRedirector.startDepartmentList(v.getContext(), department.getId(), false);
                }
            });
            if (isDisabledId(department.getId())) {
                item.setChecked(true);
                item.setCheckboxEnable(false);
            } else {
                item.setCheckboxEnable(true);
                item.setCheckBoxClickedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkbox is flipped first and its new state decides between add and
                        // remove, after which the listener receives the live list.
                        item.setChecked(!item.isChecked());
                        if (item.isChecked()) {
                            fragment.selectedDepartments.add(department);
                        } else {
                            fragment.selectedDepartments.remove(department);
                        }
                        if (fragment.selectedListener != null) {
                            fragment.selectedListener.onSelectedListUpdate(fragment.selectedDepartments);
                        }

                    }
                });
            }
        }
    }
}

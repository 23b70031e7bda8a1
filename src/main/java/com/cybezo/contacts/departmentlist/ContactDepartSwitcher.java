/*
 * Fragment that browses the department tree as a stack of sliding member-list pages managed by
 * ContactDepartmentListManager. Options arrive through arguments built by buildArguments and read
 * in onCreate, and buildMemberFragment copies them into each page. The view is set up in
 * onCreateView, and then onActivityCreated loads departments through ContactOperatorHelper. Once
 * the data is loaded, the fragment shows either a single starting department or the full path from
 * a top-level department down to it. Back presses go to the current page first and then pop one
 * department level, and a returned deleted contact triggers a forced reload.
 */
package com.cybezo.contacts.departmentlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.contacts.business.ContactOperatorHelper;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.Contact;
import com.cybezo.model.UserInfo;
import com.cybezo.model.department.Department;
import com.cybezo.network.NetworkException;
import com.cybezo.orm.LibraryService;
import com.cybezo.utils.SettingProvider;
import com.cybezo.widget.fragmentslide.FragSlideContainerView;
import com.cybezo.widget.fragmentslide.FragSlideRequestImpl;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

public class ContactDepartSwitcher extends BaseFragment implements FragSlideRequestImpl<Department> {
    protected int titleBgColor;
    protected int titleTextDefaultColor;
    protected int titleTextClickAbleColor;
    protected int titleBgHeight;
    protected boolean titleDividerVisible;
    protected int titleArrowRes;
    /**
     * When set, each page gets from = from_contact_home in its arguments.
     */
    private boolean needSearch;
    /**
     * 当前显示的部门
     */
    private long departmentId = 0;
    /**
     * Owns the page stack; it is created in onCreateView, so it is null before the view exists.
     */
    protected ContactDepartmentListManager listManager;
    private View loadingView;
    /**
     * 是否每次都创建新部门列表,index条件
     */
    protected boolean alwaysCreateNew;
    /**
     * 是否过滤自己
     */
    protected boolean filterMe;

    /**
     * Subclass hook for the page type, called from buildMemberFragment, which then sets the page's
     * arguments, slide request handler and selection mode.
     */
    protected DepartMemberListBaseFragment createMemberFragment(int slidingIndex, Department department) {
        return new DepartMemberListFragment();
    }

    @Override
    protected String getPageName() {
        return ContactDepartSwitcher.class.getSimpleName();
    }

    /**
     * Each null parameter is left out of the bundle so that onCreate falls back to its default;
     * these key strings must match the ones read in onCreate.
     */
    public static Bundle buildArguments(Long departmentId,
                                        Boolean needSearch,
                                        Boolean alwaysCreateNew,
                                        Boolean filterMe,
                                        Integer titleBgHeight,
                                        Boolean titleDividerVisible,
                                        Integer titleBgColor,
                                        Integer titleArrowRes,
                                        Integer titleTextClickAbleColor,
                                        Integer titleTextDefaultColor) {
        Bundle arguments = new Bundle();
        if (needSearch != null) {
            arguments.putBoolean("need_search", needSearch);
        }
        if (departmentId != null) {
            arguments.putLong("department_id", departmentId);
        }
        if (titleBgColor != null) {
            arguments.putInt("titleBgColor", titleBgColor);
        }
        if (titleTextClickAbleColor != null) {
            arguments.putInt("titleTextClickAbleColor", titleTextClickAbleColor);
        }
        if (titleTextDefaultColor != null) {
            arguments.putInt("titleTextDefaultColor", titleTextDefaultColor);
        }
        if (titleDividerVisible != null) {
            arguments.putBoolean("titleDividerVisible", titleDividerVisible);
        }
        if (titleBgHeight != null) {
            arguments.putInt("titleBgHeight", titleBgHeight);
        }
        if (titleArrowRes != null) {
            arguments.putInt("titleArrowRes", titleArrowRes);
        }
        if (alwaysCreateNew != null) {
            arguments.putBoolean("alwaysCreateNew", alwaysCreateNew);
        }
        if (filterMe != null) {
            arguments.putBoolean("filterMe", filterMe);
        }
        return arguments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments, every option takes its default, starting at department id 0.
        if (arguments == null) {
            arguments = new Bundle();
        }
        needSearch = arguments.getBoolean("need_search", false);
        departmentId = arguments.getLong("department_id", 0);
        titleBgColor = arguments.getInt("titleBgColor", getResources().getColor(
                R.color.bg_page_color));
        titleTextClickAbleColor = arguments.getInt("titleTextClickAbleColor", getResources().getColor(R.color.grey));
        titleTextDefaultColor = arguments.getInt("titleTextDefaultColor", getResources().getColor(R.color.actionbar_bg));
        // Unlike the other options, this one has no explicit default, so it is false when absent.
        titleDividerVisible = arguments.getBoolean("titleDividerVisible");
        titleBgHeight = arguments.getInt("titleBgHeight", (int) getResources().getDimension(R.dimen.departmentlist_selecte_member_header_height));
        titleArrowRes = arguments.getInt("titleArrowRes", R.drawable.ic_vector_gray_right_arrow);
        alwaysCreateNew = arguments.getBoolean("alwaysCreateNew", false);
        filterMe = arguments.getBoolean("filterMe", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_contact_department_list, null);
        loadingView = view.findViewById(R.id.loading);
        // The manager's callbacks route page creation back to buildMemberFragment and keep the
        // current page's title in step after each switch.
        listManager = new ContactDepartmentListManager() {
            @Override
            protected DepartMemberListBaseFragment createFragment(int slidingIndex, Department department) {
                return buildMemberFragment(slidingIndex, department);
            }

            @Override
            protected void onDepartmentSwitched(int slidingIndex, final Department oldDepartment, boolean needSwitch) {
                DepartMemberListBaseFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    // needSwitch makes the page reload its data before its title is refreshed.
                    if (needSwitch) {
                        fragment.refreshData();
                    }
                    selectDepartment(fragment.getDepartment());
                }
            }

            @Override
            protected void onDepartmentPositionChanged(int slidingIndex, int oldPos, Department department) {
            }

            @Override
            protected void onSlidePositionChanged(int slidingIndex, int pos, int oldPos) {
            }
        };
        // The manager needs the host activity and the FragSlideContainerView from this layout
        // before any departments are set.
        listManager.init(baseActivity, (FragSlideContainerView) view.findViewById(R.id.container));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With request code 25 and a deleted_contact extra, every page is told about the contact.
        // Departments are then reloaded from the network and the current page is refreshed.
        if (requestCode == 25 && data != null) {
            final Contact deletedContact = (Contact) data.getSerializableExtra("deleted_contact");
            if (deletedContact != null) {
                for (DepartMemberListBaseFragment departMemberListBaseFragment : listManager.getFragments()) {
                    departMemberListBaseFragment.selectContact(deletedContact);
                }
                loadThen(true, new Runnable() {
                    @Override
                    public void run() {
                        DepartMemberListBaseFragment fragment = listManager.getCurrentFragment();
                        if (fragment != null) {
                            fragment.refreshData();
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the loading view while there are no pages yet and hides it otherwise; a null manager
     * counts as empty.
     */
    final void updateLoadingView() {
        if (loadingView != null) {
            if (listManager == null || listManager.getCount() <= 0) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    final void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Subclass hook; false lets loadThen reuse stored departments when they exist instead of
     * forcing a network refresh.
     */
    protected boolean shouldLoadOnCreate() {
        return false;
    }

    /**
     * 加载并执行
     *
     * @param load     如果为false,则仅判断本地是否已缓存历史数据，
     *                 若数据缓存了，直接执行runRightNow，否则会尝试再请求网络数据，如再成功刷新，则执行runRightNow
     *                 若数据未缓存，则尝试请求网络数据，成功后执行runRightNow
     *                 <p/>
     *                 如果为true，则尝试请求网络并刷新更新，成功后执行runRightNow
     * @param runRightNow 数据就绪后在UI线程执行的任务
     */
    private void loadThen(boolean load, final Runnable runRightNow) {
        // onPrepare returns true unconditionally, so the load always starts, and the loading view
        // is updated before it does.
        ContactOperatorHelper.loadDepartments(baseActivity, load, new ContactOperatorHelper.OperatorCallBack() {

            @Override
            public boolean onPrepare() {
                updateLoadingView();
                return true;
            }

            @Override
            public boolean onResult(Object data) {
                // runRightNow runs only when a Department came back, so a failed load leaves the
                // pages unset while the loading view is still hidden.
                if (data != null && data instanceof Department) {
                    runOnUiThread(runRightNow);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingView();
                    }
                });
                // ContactOperatorHelper does not use this return value.
                return false;
            }

            @Override
            public void onError(NetworkException e) {
                // Network failures go to the base fragment's handleException.
                handleException(e);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With shouldLoadOnCreate false, stored departments are reused when present. Once the data
        // is ready, alwaysCreateNew chooses between a single starting department and the full
        // path.
        loadThen(shouldLoadOnCreate(), new Runnable() {
            @Override
            public void run() {
                if (alwaysCreateNew) {
                    showRootDepartment();
                } else {
                    showDepartmentPath();
                }
            }
        });
    }

    /**
     * Builds the list root first by walking parent ids upward. Example: department 5 with parent
     * 3, whose parent 1 has no stored parent, gives [1, 3, 5]. An unknown id shows the children of
     * id 0 instead, and the title is then refreshed with null.
     */
    private void showDepartmentPath() {
        // Skipped when the fragment is detached or its activity is finishing, since this runs from
        // a load callback.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ArrayList<Department> departmentBeanList = new ArrayList<>();
        LibraryService libraryService = LibraryService.getInstance(baseActivity);
        Department department = libraryService.getDepartment(departmentId);
        if (department == null) {
            departmentBeanList.addAll(LibraryService.getInstance(baseActivity).getChildDepartments(0));
        } else {
            departmentBeanList.add(0, department);
            Department parant = libraryService.getDepartment(department.getParent_id());
            while (parant != null) {
                departmentBeanList.add(0, parant);
                parant = libraryService.getDepartment(parant.getParent_id());
            }
        }
        listManager.setDepartments(departmentBeanList, getChildFragmentManager());
        selectDepartment(department);
    }

    /**
     * The starting department falls back in order: the department for the argument id, then the
     * root department of the UserInfo from SettingProvider, then the first child of id 0.
     */
    private void showRootDepartment() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ArrayList<Department> departments = new ArrayList<>();
        LibraryService libraryService = LibraryService.getInstance(baseActivity);
        Department department = libraryService.getDepartment(departmentId);
        if (department == null) {
            UserInfo contact = SettingProvider.getContact(baseActivity);
            if (contact.getRoot_department() != null) {
                department = libraryService.getDepartment(contact.getRoot_department().getId());
            }
        }
        if (department == null) {
            department = libraryService.getChildDepartments(0).get(0);
        }
        departments.add(department);
        listManager.setDepartments(departments, getChildFragmentManager());
        selectDepartment(department);
    }

    /**
     * Only refreshes the title of the current page, and does nothing before the manager or a page
     * exists.
     */
    public void selectDepartment(Department department) {
        if (listManager != null) {
            DepartMemberListBaseFragment departMemberListBaseFragment = listManager.getCurrentFragment();
            if (departMemberListBaseFragment != null) {
                departMemberListBaseFragment.refreshDepartmentTitle(department);
            }
        }
    }

    /**
     * Copies this fragment's title style, filterMe, isCheckEnable() and the department into the
     * page's arguments. It also registers this fragment as the page's slide request handler so
     * that requestSlideTo and requestBack reach it.
     */
    private DepartMemberListBaseFragment buildMemberFragment(int slidingIndex, Department department) {
        DepartMemberListBaseFragment departMemberListFragment = createMemberFragment(slidingIndex, department);
        Bundle arguments = new Bundle();
        arguments.putInt("titleBgColor", titleBgColor);
        arguments.putInt("titleTextClickAbleColor", titleTextClickAbleColor);
        arguments.putInt("titleTextDefaultColor", titleTextDefaultColor);
        arguments.putBoolean("titleDividerVisible", titleDividerVisible);
        arguments.putInt("titleBgHeight", titleBgHeight);
        arguments.putInt("titleArrowRes", titleArrowRes);
        arguments.putBoolean("checkEnable", isCheckEnable());
        arguments.putBoolean("filterMe", filterMe);
        arguments.putSerializable("department_info", department);
        if (needSearch) {
            arguments.putSerializable("from", "from_contact_home");
        }
        departMemberListFragment.setSlideRequest(this);
        departMemberListFragment.setArguments(arguments);
        departMemberListFragment.setSelectionMode(slidingIndex);
        return departMemberListFragment;
    }

    /**
     * 返回时先交给当前列表处理，否则退回上一级部门
     */
    @Override
    public boolean isTransparent() {
        if (listManager != null) {
            DepartMemberListBaseFragment baseFragment = listManager.getCurrentFragment();
            if (baseFragment != null && baseFragment.isSlideable()) {
                return true;
            }
            ArrayList<Department> departmentStack = listManager.getDepartmentStack();
            if (departmentStack != null && departmentStack.size() > 1) {
                listManager.backTo(departmentStack.get(departmentStack.size() - 2));
                return true;
            }
        }
        return super.isTransparent();
    }

    @Override
    public void requestBack() {
        // Pages leave by replaying a back press on the host activity.
        baseActivity.onBackPressed();
    }

    /**
     * Subclass hook; its value is passed to every page as checkEnable.
     */
    protected boolean isCheckEnable() {
        return false;
    }

    /**
     * True while a parent department is still on the stack to go back to.
     */
    public boolean hasBackStack() {
        return listManager != null && listManager.getDepartmentStack() != null && listManager.getDepartmentStack().size() > 1;
    }

    @Override
    public void requestSlideTo(Department department) {
        // Opening a department is delegated to the manager together with the alwaysCreateNew flag.
        listManager.openDepartment(department, alwaysCreateNew);
    }
}

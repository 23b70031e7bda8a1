/*
 * Fills in FragSlideManager's untyped hooks, which take Object and Fragment, by casting to
 * Department and DepartMemberListBaseFragment and calling typed helpers. A department is valid
 * only when it is non-null with a positive id. Two departments count as the same when both are
 * non-null and their ids match. Stopping a fragment means stopping its refresh.
 */
package com.cybezo.contacts.departmentlist;

import android.support.v4.app.Fragment;

import com.cybezo.model.department.Department;
import com.cybezo.widget.fragmentslide.FragSlideManager;

public abstract class ContactDepartmentListManager extends FragSlideManager<DepartMemberListBaseFragment, Department> {

    protected void stopRefreshing(DepartMemberListBaseFragment fragment) {
        if (fragment != null)
            fragment.stopRefreshing();
    }

    protected boolean isValidDepartment(Department department) {
        // For example, ids 0 and -1 are both invalid.
        return department != null && department.getId() > 0;
    }

    protected boolean isSameDepartment(Department fragDepartment, Department department) {
        // Two null departments are not treated as the same.
        return fragDepartment != null && department != null && fragDepartment.getId() == department.getId();
    }

    @Override
    protected boolean isValidData(Object department) {
        // The cast is unchecked: a non-null argument that is not a Department throws
        // ClassCastException.
        return isValidDepartment((Department) department);
    }

    @Override
    protected boolean isSameData(Object fragDepartment, Object department) {
        return isSameDepartment((Department) fragDepartment, (Department) department);
    }

    @Override
    protected Object getFragmentData(Fragment fragment) {
        return getFragmentDepartment((DepartMemberListBaseFragment) fragment);
    }

    @Override
    protected void stopFragment(Fragment fragment) {
        stopRefreshing((DepartMemberListBaseFragment) fragment);
    }

    protected Department getFragmentDepartment(DepartMemberListBaseFragment fragment) {
        // A null fragment gives a null department instead of throwing.
        return fragment == null ? null : fragment.getDepartment();
    }
}

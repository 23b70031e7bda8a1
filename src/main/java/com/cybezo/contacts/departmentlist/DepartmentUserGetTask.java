/*
 * Loads the data for one department screen. Contacts come from the network and child departments
 * from the local store. When the user asked for a refresh, the department's own details and
 * children are also fetched from the network and merged into the local store. process runs
 * loadDepartmentData, and deliverResult passes its Boolean to dispatchResult, which calls the
 * subclass's onUsersLoaded. The department, sub-departments, contacts and hasMore flag reach that
 * call through fields written during the load.
 */
package com.cybezo.contacts.departmentlist;

import android.os.Bundle;

import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.orm.service.ContactService;
import com.cybezo.sort.Sort;
import com.cybezo.taskpoll.BaseProcessable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 部门或联系人信息异步获取
 */
public abstract class DepartmentUserGetTask extends BaseProcessable implements ExceptionHandleCallBack {
    private Department department;
    private ArrayList<Department> subDepartments;
    private ArrayList<Contact> users;
    private boolean hasMore;
    private BaseActivity activity;
    /**
     * Orders child departments by name; getKey returns null for a null department.
     */
    private Sort<Department> sortByName = new Sort<Department>(Sort.Type.name, Sort.Order.asc) {
        @Override
        protected String getKey(Department object) {
            return object != null ? object.getName() : null;
        }
    };

    public DepartmentUserGetTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object process(Bundle bundle) {
        return loadDepartmentData(bundle);
    }

    protected void dispatchResult(Boolean result) {
        // A null result counts as failure. The other arguments are passed on failure too and may
        // be null.
        onUsersLoaded(result != null && result, department, subDepartments, users, hasMore);
    }

    @Override
    protected void deliverResult(Object result) {
        dispatchResult((Boolean) result);
    }

    protected abstract void onUsersLoaded(boolean success, Department department, ArrayList<Department> subDepartments, ArrayList<Contact> Contacts, boolean hasMore);


    protected Boolean loadDepartmentData(Bundle bundle) {
        boolean rtn = false;
        // Expects the department under the key "department"; the refresh flag under
        // "isRefreshByUser" defaults to false when absent.
        if (bundle!= null && bundle.containsKey("department")) {
            department = (Department) bundle.getSerializable("department");
            boolean isRefreshByUser = bundle.getBoolean("isRefreshByUser");
            if (department == null) {
                rtn = false;
            } else {
                DataTypes.DepartmentContactsBundle contactBundle = NetworkManager.initInstance(activity).getDepartmentUsers(department.getId(), true, this);
                // users and hasMore are set, and the contacts saved locally, only when the network
                // call succeeds.
                if(contactBundle != null && contactBundle.success){
                    users = contactBundle.users;
                    hasMore = contactBundle.has_more;
                    ContactService.getInstance(activity).saveContacts(users);
                }
                List<Department> subDepartmentsFromDB = LibraryService.getInstance(activity).getChildDepartments(department.getId());
                // The local child departments are the list unless a user refresh replaces them.
                if (subDepartmentsFromDB != null && subDepartmentsFromDB.size() > 0) {
                    subDepartments = new ArrayList<>();
                    subDepartments.addAll(subDepartmentsFromDB);
                }
                if (isRefreshByUser) {
                    DataTypes.DepartmentInfoBundle departmentInfo = NetworkManager.initInstance(activity).getDepartmentInfo(department.getId(), this);
                    if (departmentInfo != null && departmentInfo.success && departmentInfo.department != null) {
                        // The response is applied only when it carries the same department id;
                        // otherwise nothing is merged, but the load still counts as success.
                        if (departmentInfo.department.getId() == department.getId()) {
                            department.setName(departmentInfo.department.getName());
                            department.setPath(departmentInfo.department.getPath());
                            department.setUser_count(departmentInfo.department.getUser_count());
                            department.setDirector(departmentInfo.department.getDirector());
                            ArrayList<Department> subDepartmentListFromNet = departmentInfo.department.getChildren();
                            subDepartments = new ArrayList<>();
                            ArrayList<Department> deletes = new ArrayList<>();
                            // A local child is kept, with its name, path and count refreshed, when
                            // indexOf finds an equal entry in the network list, which relies on
                            // Department.equals. Local children missing from the network go to
                            // deletes.
                            for (Department department : subDepartmentsFromDB) {
                                Department subNetDepartment = null;
                                int index = subDepartmentListFromNet.indexOf(department);
                                if (index >= 0) {
                                    subNetDepartment = subDepartmentListFromNet.get(index);
                                }
                                if (subNetDepartment != null) {
                                    department.setName(subNetDepartment.getName());
                                    department.setPath(subNetDepartment.getPath());
                                    department.setUser_count(subNetDepartment.getUser_count());
                                    subDepartments.add(department);
                                } else {
                                    deletes.add(department);
                                }
                            }

                            // Network children not yet kept are added as new. this.department is
                            // needed because the loop variable shadows the field. For local A and
                            // B against network B and C, the result is B then C, and A is deleted.
                            for (Department department : subDepartmentListFromNet) {
                                if (subDepartments.indexOf(department) < 0) {
                                    department.setParent_id(this.department.getId());
                                    subDepartments.add(department);
                                }
                            }

                            if (deletes.size() > 0) {
                                LibraryService.getInstance(activity).deleteDepartments(deletes);
                            }

                            // Outside the loops, department is the field again, so this saves the
                            // refreshed parent.
                            LibraryService.getInstance(activity).saveDepartment(department);
                            if (subDepartments.size() > 0) {
                                LibraryService.getInstance(activity).saveDepartments(subDepartments);
                            }
                        }
                        rtn = true;
                    } else {
                        // A failed info request still counts as success and leaves the local
                        // children as the list.
                        rtn = true;
                    }
                } else {
                    rtn = true;
                }
                //排序
                if (subDepartments != null) {
                    // Sorting comes last, so local, merged and network-only children all end up in
                    // name order.
                    Collections.sort(subDepartments, sortByName.comparator());
                }
            }
        }
        // This is false only when the bundle lacks a department or holds a null one; a failed
        // contact request does not change it.
        return rtn;
    }

}

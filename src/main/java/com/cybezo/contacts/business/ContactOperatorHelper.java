/*
 * Loads the department tree for callers, preferring the local store and falling back to the
 * network. loadDepartments calls the callback's onPrepare first and starts a TaskBuilder task only
 * when that returns true. The task reads the stored root department when
 * CybezoConfiguration.departmentLoaded is set. When the flag is not set, or a refresh is
 * requested, it fetches the list, replaces the stored departments and sets the flag again. The
 * resulting root, or null, reaches onResult through deliverResult.
 */
package com.cybezo.contacts.business;

import android.content.Context;
import android.os.Bundle;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;

import java.util.ArrayList;

public class ContactOperatorHelper {

    public static void loadDepartments(final Context context, final boolean refresh, final OperatorCallBack callBack) {
        // A null callback means nothing is loaded at all, since every outcome is reported through
        // it.
        if (callBack != null && callBack.onPrepare()) {
            TaskBuilder.getInstance().startTask(
                    new BaseProcessable() {
                        @Override
                        protected Object process(Bundle identifier) {
                            Department department = null;
                            if (CybezoConfiguration.departmentLoaded) {
                                department = LibraryService.getInstance(context).getRootDepartment();
                            }
                            if (department == null || refresh) {
                                // The flag is cleared before the request, so a failed fetch leaves
                                // it false and the next call tries the network again.
                                CybezoConfiguration.departmentLoaded = false;
                                DataTypes.DepartmentBundle dataBundle = NetworkManager.initInstance(context).getDepartmentsList(new ExceptionHandleCallBack() {
                                    @Override
                                    public boolean handleException(NetworkException e) {
                                        // Network failures go to onError and are marked as handled
                                        // by returning true.
                                        callBack.onError(e);
                                        return true;
                                    }
                                });
                                if (dataBundle != null) {
                                    ArrayList<Department> departments = dataBundle.getDepartmentList();
                                    // Stored departments are cleared before the fresh list is
                                    // saved, so older entries are replaced.
                                    LibraryService.getInstance(context).clearDepartments();
                                    LibraryService.getInstance(context).saveDepartments(departments);
                                    department = dataBundle.departments;
                                    CybezoConfiguration.departmentLoaded = true;
                                }
                            }
                            return department;
                        }

                        @Override
                        protected void deliverResult(Object data) {
                            callBack.onResult(data);
                        }
                    }, new Bundle());
        }
    }

    public interface OperatorCallBack {

        boolean onPrepare();

        boolean onResult(Object data);

        void onError(NetworkException e);

    }
}

/*
 * Reads and writes Department rows in the DEPARTMENT table through one shared instance.
 * DepartmentTableBean supplies the column names and converts rows. Lookups go by id or by parent
 * id, so getChildDepartments walks one level of the department tree per call.
 */
package com.cybezo.orm.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cybezo.model.department.Department;
import com.cybezo.orm.common.WhereCondition;
import com.cybezo.orm.egeiodao.DepartmentTableBean;

import java.util.ArrayList;

public class DepartmentService extends BaseService {
    private static DepartmentService instance = null;

    protected DepartmentService(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy singleton. Only the first context passed is used to build the instance.
     */
    public synchronized static DepartmentService getInstance(Context context) {
        if (instance == null)
            instance = new DepartmentService(context);
        return instance;
    }

    /**
     * Returns the first row with the given id, or null. The finally block closes the cursor on
     * both return paths.
     */
    public Department getDepartment(Long id) {
        WhereCondition condition = new WhereCondition().equal(DepartmentTableBean.Properties.idProperty.columnName, id);
        Cursor cursor = query("DEPARTMENT", condition);
        try {
            if (cursor.moveToNext()) {
                return DepartmentTableBean.fromCursor(cursor);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    public void clearTable() {
        dbHelper.deleteTable("DEPARTMENT");
    }

    public boolean saveDepartment(Department department) {
        return insert("DEPARTMENT", DepartmentTableBean.toContentValues(department));
    }

    /**
     * Converts every department before one insertAll call. The result is true when the helper
     * returns any value above -1.
     */
    public boolean saveDepartments(ArrayList<Department> departments) {
        ArrayList<ContentValues> contentValuesList = new ArrayList<>();
        for (Department department : departments) {
            contentValuesList.add(DepartmentTableBean.toContentValues(department));
        }
        return insertAll("DEPARTMENT", contentValuesList);
    }

    /**
     * Varargs, so callers may pass ids one by one or as an array. All of them are matched with one
     * IN condition.
     */
    public boolean deleteDepartments(Long... ids) {
        WhereCondition condition = new WhereCondition().in(DepartmentTableBean.Properties.idProperty.columnName, ids);
        return delete("DEPARTMENT", condition);
    }

    /**
     * Returns the direct children of a department, matched on the parent id column. With no
     * children, the list is empty, not null.
     */
    public ArrayList<Department> getChildDepartments(Long parentDepartmentId) {
        ArrayList<Department> list = new ArrayList<>();
        WhereCondition condition = new WhereCondition().equal(DepartmentTableBean.Properties.parentIdProperty.columnName, parentDepartmentId);
        Cursor cursor = query("DEPARTMENT", condition);
        try {
            while (cursor.moveToNext()) {
                list.add(DepartmentTableBean.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}

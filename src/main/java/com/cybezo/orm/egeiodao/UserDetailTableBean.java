package com.cybezo.orm.egeiodao;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.UserDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps a UserDetail to the USER_DETAIL table; column order here must match the ordinal of each
 * Property, since fromCursor reads by ordinal.
 */
public class UserDetailTableBean extends BaseTableBean {
    @Override
    public String getTableName() {
        return "USER_DETAIL";
    }

    @Override
    public List<Property> getProperties() {
        // The list order follows the ordinals 0 to 10 in UserDetailTableBean$Properties.
        List<Property> properties = new ArrayList<Property>();
        properties.add(UserDetailTableBean$Properties.id);
        properties.add(UserDetailTableBean$Properties.departmentVisible);
        properties.add(UserDetailTableBean$Properties.rootDepartment);
        properties.add(UserDetailTableBean$Properties.departments);
        properties.add(UserDetailTableBean$Properties.deleteAllowed);
        properties.add(UserDetailTableBean$Properties.userGroup);
        properties.add(UserDetailTableBean$Properties.isNewDeviceVerificationEnabled);
        properties.add(UserDetailTableBean$Properties.isNewDeviceVerificationEnabledByEnterprise);
        properties.add(UserDetailTableBean$Properties.isCollabRelatedFunctionsRestricted);
        properties.add(UserDetailTableBean$Properties.isDemoUser);
        properties.add(UserDetailTableBean$Properties.isDeleted);
        return properties;
    }

    /**
     * Department fields are stored as JSON text, so the two department columns hold strings rather
     * than rows of another table.
     */
    public static ContentValues toContentValues(UserDetail userDetail) {
        ContentValues ct = new ContentValues();
        ct.put(UserDetailTableBean$Properties.id.columnName, userDetail.getId());
        ct.put(UserDetailTableBean$Properties.departmentVisible.columnName, userDetail.isDepartment_visible());
        // A null root department is written by fastjson as the text "null", which parses back to
        // null on read.
        ct.put(UserDetailTableBean$Properties.rootDepartment.columnName, JSON.toJSONString(userDetail.getRoot_department()));
        ct.put(UserDetailTableBean$Properties.departments.columnName, JSON.toJSONString(userDetail.getDepartments()));
        ct.put(UserDetailTableBean$Properties.deleteAllowed.columnName, userDetail.isDelete_allowed());
        ct.put(UserDetailTableBean$Properties.userGroup.columnName, userDetail.getUser_group());
        ct.put(UserDetailTableBean$Properties.isNewDeviceVerificationEnabled.columnName, userDetail.is_new_device_verification_enabled());
        ct.put(UserDetailTableBean$Properties.isNewDeviceVerificationEnabledByEnterprise.columnName, userDetail.is_new_device_verification_enabled_by_enterprise());
        ct.put(UserDetailTableBean$Properties.isCollabRelatedFunctionsRestricted.columnName, userDetail.is_collab_related_functions_restricted());
        ct.put(UserDetailTableBean$Properties.isDemoUser.columnName, userDetail.isIs_demo_user());
        // isDeleted is written as 1 or 0 explicitly; the other booleans rely on ContentValues
        // storing Boolean, which SQLite keeps as 1 or 0.
        ct.put(UserDetailTableBean$Properties.isDeleted.columnName, userDetail.is_deleted() ? 1 : 0);
        return ct;
    }

    /**
     * Reads columns by position, so the cursor must have been produced with the columns in
     * Property ordinal order.
     */
    public static UserDetail fromCursor(Cursor cursor) {
        UserDetail userDetail = new UserDetail();
        userDetail.setId(cursor.getLong(UserDetailTableBean$Properties.id.ordinal));
        // Boolean columns count as true only when exactly 1; any other stored number, or a null
        // read as 0, gives false.
        userDetail.setDepartment_visible(cursor.getInt(UserDetailTableBean$Properties.departmentVisible.ordinal) == 1);
        userDetail.setRoot_department(JSON.parseObject(cursor.getString(UserDetailTableBean$Properties.rootDepartment.ordinal),Department.class));
        // Wrapped in a new ArrayList so the setter receives a plain ArrayList, not the list type
        // fastjson returns.
        List<Department> departments = JSON.parseArray(cursor.getString(UserDetailTableBean$Properties.departments.ordinal),Department.class);
        userDetail.setDepartments(departments == null ? null : new ArrayList<>(departments));
        userDetail.setDelete_allowed(cursor.getInt(UserDetailTableBean$Properties.deleteAllowed.ordinal) == 1);
        userDetail.setUser_group(cursor.getString(UserDetailTableBean$Properties.userGroup.ordinal));
        userDetail.setIs_new_device_verification_enabled(cursor.getInt(UserDetailTableBean$Properties.isNewDeviceVerificationEnabled.ordinal) == 1);
        userDetail.setIs_new_device_verification_enabled_by_enterprise(cursor.getInt(UserDetailTableBean$Properties.isNewDeviceVerificationEnabledByEnterprise.ordinal) == 1);
        userDetail.setIs_collab_related_functions_restricted(cursor.getInt(UserDetailTableBean$Properties.isCollabRelatedFunctionsRestricted.ordinal) == 1);
        userDetail.setIs_demo_user(cursor.getInt(UserDetailTableBean$Properties.isDemoUser.ordinal) == 1);
        userDetail.setIs_deleted(cursor.getInt(UserDetailTableBean$Properties.isDeleted.ordinal) == 1);
        return userDetail;
    }
}

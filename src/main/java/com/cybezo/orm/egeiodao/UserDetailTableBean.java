/*
 * Converts UserDetail objects to and from rows of the USER_DETAIL table. toContentValues writes
 * each field under a column name from Properties. fromCursor reads each field back by the ordinal
 * from Properties, so the cursor's columns must come in the ordinal order that getProperties also
 * lists. The root department and the department list are stored as fastjson text and parsed back
 * into Department objects. Flags are read back as true only when the column holds 1.
 */
package com.cybezo.orm.egeiodao;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.UserDetail;

import java.util.ArrayList;
import java.util.List;

public class UserDetailTableBean extends BaseTableBean {
    @Override
    public String getTableName() {
        return "USER_DETAIL";
    }

    @Override
    public List<Property> getProperties() {
        // The list order follows the ordinals 0 to 10 in Properties.
        List<Property> properties = new ArrayList<Property>();
        properties.add(Properties.id);
        properties.add(Properties.departmentVisible);
        properties.add(Properties.rootDepartment);
        properties.add(Properties.departments);
        properties.add(Properties.deleteAllowed);
        properties.add(Properties.userGroup);
        properties.add(Properties.isNewDeviceVerificationEnabled);
        properties.add(Properties.isNewDeviceVerificationEnabledByEnterprise);
        properties.add(Properties.isCollabRelatedFunctionsRestricted);
        properties.add(Properties.isDemoUser);
        properties.add(Properties.isDeleted);
        return properties;
    }

    /**
     * Builds one insertable row from a UserDetail. The keys are the columnName values from
     * Properties, which differ from the field names; for example, the id goes under "_id".
     */
    public static ContentValues toContentValues(UserDetail userDetail) {
        ContentValues ct = new ContentValues();
        ct.put(Properties.id.columnName, userDetail.getId());
        // Boolean flags are put in as Boolean values, while isDeleted below is put as the integer
        // 1 or 0. fromCursor reads every flag with getInt and compares it to 1.
        ct.put(Properties.departmentVisible.columnName, userDetail.isDepartment_visible());
        // Nested objects are flattened to JSON text so each fits a single text column. fromCursor
        // must parse them back with the same Department type.
        ct.put(Properties.rootDepartment.columnName, JSON.toJSONString(userDetail.getRoot_department()));
        ct.put(Properties.departments.columnName, JSON.toJSONString(userDetail.getDepartments()));
        ct.put(Properties.deleteAllowed.columnName, userDetail.isDelete_allowed());
        ct.put(Properties.userGroup.columnName, userDetail.getUser_group());
        ct.put(Properties.isNewDeviceVerificationEnabled.columnName, userDetail.is_new_device_verification_enabled());
        ct.put(Properties.isNewDeviceVerificationEnabledByEnterprise.columnName, userDetail.is_new_device_verification_enabled_by_enterprise());
        ct.put(Properties.isCollabRelatedFunctionsRestricted.columnName, userDetail.is_collab_related_functions_restricted());
        ct.put(Properties.isDemoUser.columnName, userDetail.isIs_demo_user());
        ct.put(Properties.isDeleted.columnName, userDetail.is_deleted() ? 1 : 0);
        return ct;
    }

    /**
     * Reads the row at the cursor's current position, so the caller must move the cursor onto a
     * row first. Columns are addressed by index, not by name.
     */
    public static UserDetail fromCursor(Cursor cursor) {
        UserDetail userDetail = new UserDetail();
        userDetail.setId(cursor.getLong(Properties.id.ordinal));
        // Any stored value other than 1, for example 0 or 2, yields false.
        userDetail.setDepartment_visible(cursor.getInt(Properties.departmentVisible.ordinal) == 1);
        userDetail.setRoot_department(JSON.parseObject(cursor.getString(Properties.rootDepartment.ordinal),Department.class));
        // The parsed list is copied into a new ArrayList. A null result from parseArray stays null
        // rather than becoming an empty list.
        List<Department> departments = JSON.parseArray(cursor.getString(Properties.departments.ordinal),Department.class);
        userDetail.setDepartments(departments == null ? null : new ArrayList<>(departments));
        userDetail.setDelete_allowed(cursor.getInt(Properties.deleteAllowed.ordinal) == 1);
        userDetail.setUser_group(cursor.getString(Properties.userGroup.ordinal));
        userDetail.setIs_new_device_verification_enabled(cursor.getInt(Properties.isNewDeviceVerificationEnabled.ordinal) == 1);
        userDetail.setIs_new_device_verification_enabled_by_enterprise(cursor.getInt(Properties.isNewDeviceVerificationEnabledByEnterprise.ordinal) == 1);
        userDetail.setIs_collab_related_functions_restricted(cursor.getInt(Properties.isCollabRelatedFunctionsRestricted.ordinal) == 1);
        userDetail.setIs_demo_user(cursor.getInt(Properties.isDemoUser.ordinal) == 1);
        userDetail.setIs_deleted(cursor.getInt(Properties.isDeleted.ordinal) == 1);
        return userDetail;
    }

    /**
     * Column metadata. Each Property carries an ordinal (the cursor index used by fromCursor), a
     * Java type, a field name, a flag that only id sets to true, and the SQL column name used by
     * toContentValues.
     */
    public static class Properties {
        /**
         * The id lives in the "_id" column, unlike the other columns, whose names are the field
         * names in upper case.
         */
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property departmentVisible = new Property(1, Boolean.class, "department_visible", false, "DEPARTMENT_VISIBLE");
        public static final Property rootDepartment = new Property(2, String.class, "root_department", false, "ROOT_DEPARTMENT");
        public static final Property departments = new Property(3, String.class, "departments", false, "DEPARTMENTS");
        public static final Property deleteAllowed = new Property(4, Boolean.class, "delete_allowed", false, "DELETE_ALLOWED");
        public static final Property userGroup = new Property(5, String.class, "user_group", false, "USER_GROUP");
        public static final Property isNewDeviceVerificationEnabled = new Property(6, Boolean.class, "is_new_device_verification_enabled", false, "IS_NEW_DEVICE_VERIFICATION_ENABLED");
        public static final Property isNewDeviceVerificationEnabledByEnterprise = new Property(7, Boolean.class, "is_new_device_verification_enabled_by_enterprise", false, "IS_NEW_DEVICE_VERIFICATION_ENABLED_BY_ENTERPRISE");
        public static final Property isCollabRelatedFunctionsRestricted = new Property(8, Boolean.class, "is_collab_related_functions_restricted", false, "IS_COLLAB_RELATED_FUNCTIONS_RESTRICTED");
        public static final Property isDemoUser = new Property(9, Boolean.class, "is_demo_user", false, "IS_DEMO_USER");
        /**
         * Ordinal 10 is the last index. A new column needs the next ordinal and an entry at the
         * matching position in getProperties.
         */
        public static final Property isDeleted = new Property(10, Boolean.class, "is_deleted", false, "IS_DELETED");
    }
}

/*
 * Maps Department objects to and from DEPARTMENT rows with the same scheme as the contact table:
 * toContentValues writes by column name, fromCursor reads by each Property's ordinal, and
 * getProperties lists the eight columns in ordinal order. The director, a User, is not spread over
 * several columns. It is serialized with fastjson into one string column and parsed back into a
 * User on read.
 */
package com.cybezo.orm.egeiodao;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.cybezo.model.User;
import com.cybezo.model.department.Department;

import java.util.ArrayList;
import java.util.List;

public class DepartmentTableBean extends BaseTableBean {
    /**
     * Writes all eight columns, including the model's id. The director goes through
     * JSON.toJSONString, so it must be something fastjson can serialize.
     */
    public static ContentValues toContentValues(Department department) {
        ContentValues values = new ContentValues();
        values.put(Properties.idProperty.columnName, department.getId());
        values.put(Properties.nameProperty.columnName, department.getName());
        values.put(Properties.pathProperty.columnName, department.getPath());
        values.put(Properties.userCountProperty.columnName, department.getUser_count());
        values.put(Properties.parentIdProperty.columnName, department.getParent_id());
        values.put(Properties.groupIdProperty.columnName, department.getGroup_id());
        values.put(Properties.directorProperty.columnName, JSON.toJSONString(department.getDirector()));
        values.put(Properties.pathIdsProperty.columnName, department.getPath_ids());
        return values;
    }

    /**
     * Expects a cursor positioned on a row whose columns follow the Properties ordinals. The
     * director column is parsed back into a User with JSON.parseObject, the inverse of the write
     * in toContentValues.
     */
    public static Department fromCursor(Cursor cursor) {
        Department department = new Department();
        department.setId(cursor.getLong(Properties.idProperty.ordinal));
        department.setName(cursor.getString(Properties.nameProperty.ordinal));
        department.setPath(cursor.getString(Properties.pathProperty.ordinal));
        department.setUser_count(cursor.getInt(Properties.userCountProperty.ordinal));
        department.setParent_id(cursor.getLong(Properties.parentIdProperty.ordinal));
        department.setGroup_id(cursor.getLong(Properties.groupIdProperty.ordinal));
        department.setDirector(JSON.parseObject(cursor.getString(Properties.directorProperty.ordinal), User.class));
        department.setPath_ids(cursor.getString(Properties.pathIdsProperty.ordinal));
        return department;
    }

    // Column definitions; the director is stored as JSON.
    public static class Properties {
        public static final Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public static final Property nameProperty = new Property(1, String.class, "name", false, "NAME");
        public static final Property pathProperty = new Property(2, String.class, "path", false, "PATH");
        public static final Property userCountProperty = new Property(3, Integer.class, "user_count", false, "USER_COUNT");
        public static final Property parentIdProperty = new Property(4, Long.class, "parent_id", false, "PARENT_ID");
        public static final Property groupIdProperty = new Property(5, Long.class, "group_id", false, "GROUP_ID");
        /**
         * Declared as a String column because it holds the director's JSON text rather than a
         * User.
         */
        public static final Property directorProperty = new Property(6, String.class, "director", false, "DIRECTOR");
        public static final Property pathIdsProperty = new Property(7, String.class, "path_ids", false, "PATH_IDS");
    }

    /**
     * Fixed name of the table that these properties describe.
     */
    @Override
    public String getTableName() {
        return "DEPARTMENT";
    }

    @Override
    public List<Property> getProperties() {
        // Builds a fresh list on each call, in ordinal order, so list index equals ordinal; a new
        // column also needs matching lines in both converters.
        List<Property> properties = new ArrayList<Property>();
        properties.add(Properties.idProperty);
        properties.add(Properties.nameProperty);
        properties.add(Properties.pathProperty);
        properties.add(Properties.userCountProperty);
        properties.add(Properties.parentIdProperty);
        properties.add(Properties.groupIdProperty);
        properties.add(Properties.directorProperty);
        properties.add(Properties.pathIdsProperty);
        return properties;
    }

}

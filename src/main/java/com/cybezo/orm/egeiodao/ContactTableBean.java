/*
 * Maps Contact objects to and from rows of the CONTACT table. toContentValues builds a
 * ContentValues keyed by column name for writing a row, and fromCursor rebuilds a Contact from the
 * cursor's current row by position. The nested Properties holds the column metadata both sides
 * share: each Property's columnName keys the write side, and its ordinal indexes the read side.
 * getProperties lists the same seventeen properties in ordinal order, so a cursor passed to
 * fromCursor must present its columns in that order.
 */
package com.cybezo.orm.egeiodao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybezo.model.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactTableBean extends BaseTableBean {
    /**
     * Keys every value by its column name, so the order of the put calls does not matter. The
     * Contact's own id is included, so the written row carries that id.
     */
    public static ContentValues toContentValues(Contact contact) {
        ContentValues values = new ContentValues();
        values.put(Properties.idProperty.columnName, contact.getId());
        values.put(Properties.nameProperty.columnName, contact.getName());
        values.put(Properties.loginProperty.columnName, contact.getLogin());
        values.put(Properties.phoneProperty.columnName, contact.getPhone());
        values.put(Properties.spaceTotalProperty.columnName, contact.getSpace_total());
        values.put(Properties.spaceUsedProperty.columnName, contact.getSpace_used());
        values.put(Properties.profilePicKeyProperty.columnName, contact.getProfile_pic_key());
        values.put(Properties.companyNameProperty.columnName, contact.getCompany_name());
        // Booleans are written as 1 or 0 to fit an integer column; fromCursor turns them back by
        // testing for exactly 1.
        values.put(Properties.isActiveProperty.columnName, contact.isIs_active() ? 1 : 0);
        values.put(Properties.currentUserTypeProperty.columnName, contact.getCurrent_User_Type());
        values.put(Properties.nameFirstLetterProperty.columnName, contact.getName_first_letter());
        values.put(Properties.enterpriseIdProperty.columnName, contact.getEnterprise_id());
        values.put(Properties.isGroupProperty.columnName, contact.is_group() ? 1 : 0);
        values.put(Properties.userCountProperty.columnName, contact.getUser_count());
        values.put(Properties.isPhonePublicProperty.columnName, contact.getIs_phone_public() ? 1 : 0);
        values.put(Properties.isFrequentlyUsedUserProperty.columnName, contact.is_frequently_used_user() ? 1 : 0);
        values.put(Properties.fullNamePinyinProperty.columnName, contact.getFull_name_pinyin());
        return values;
    }

    /**
     * Reads the current row by fixed index, not by column name. The cursor must already be
     * positioned on a row, and its columns must follow the Properties ordinals, for example a
     * projection listing the columns in getProperties order. The getter for each column is chosen
     * here and is not taken from the class given to each Property.
     */
    public static Contact fromCursor(Cursor cursor) {
        Contact contact = new Contact();
        contact.setId(cursor.getLong(Properties.idProperty.ordinal));
        contact.setName(cursor.getString(Properties.nameProperty.ordinal));
        contact.setLogin(cursor.getString(Properties.loginProperty.ordinal));
        contact.setPhone(cursor.getString(Properties.phoneProperty.ordinal));
        contact.setSpace_total(cursor.getString(Properties.spaceTotalProperty.ordinal));
        contact.setSpace_used(cursor.getString(Properties.spaceUsedProperty.ordinal));
        contact.setProfile_pic_key(cursor.getString(Properties.profilePicKeyProperty.ordinal));
        contact.setCompany_name(cursor.getString(Properties.companyNameProperty.ordinal));
        // Any stored value other than 1 yields false.
        contact.setIs_active(cursor.getInt(Properties.isActiveProperty.ordinal) == 1);
        contact.setCurrent_User_Type(cursor.getString(Properties.currentUserTypeProperty.ordinal));
        contact.setName_first_letter(cursor.getString(Properties.nameFirstLetterProperty.ordinal));
        contact.setEnterprise_id(cursor.getLong(Properties.enterpriseIdProperty.ordinal));
        contact.setIs_group(cursor.getLong(Properties.isGroupProperty.ordinal) == 1);
        // The column is read as a long and narrowed to int, so a stored count above
        // Integer.MAX_VALUE wraps; for example, 2147483648 reads back as -2147483648.
        contact.setUser_count((int) cursor.getLong(Properties.userCountProperty.ordinal));
        contact.setIs_phone_public(cursor.getInt(Properties.isPhonePublicProperty.ordinal) == 1);
        contact.setIs_frequently_used_user(cursor.getInt(Properties.isFrequentlyUsedUserProperty.ordinal) == 1);
        contact.setFull_name_pinyin(cursor.getString(Properties.fullNamePinyinProperty.ordinal));
        return contact;
    }

    // Column definitions; each ordinal is the column's index in a cursor over this table.
    public static class Properties {
        /**
         * Ordinal 0 is the id, the only property built with true as its fourth argument; its
         * column is named _id.
         */
        public static final Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public static final Property nameProperty = new Property(1, String.class, "name", false, "NAME");
        public static final Property loginProperty = new Property(2, String.class, "login", false, "LOGIN");
        public static final Property phoneProperty = new Property(3, String.class, "phone", false, "PHONE");
        public static final Property spaceTotalProperty = new Property(4, String.class, "space_total", false, "SPACE_TOTAL");
        public static final Property spaceUsedProperty = new Property(5, String.class, "space_used", false, "SPACE_USED");
        public static final Property profilePicKeyProperty = new Property(6, String.class, "profile_pic_key", false, "PROFILE_PIC_KEY");
        public static final Property companyNameProperty = new Property(7, String.class, "company_name", false, "COMPLANY_NAME");
        public static final Property isActiveProperty = new Property(8, Boolean.class, "is_active", false, "IS_ACTIVE");
        public static final Property currentUserTypeProperty = new Property(9, String.class, "current_user_type", false, "CURRENT_USER_TYPE");
        public static final Property nameFirstLetterProperty = new Property(10, String.class, "name_first_letter", false, "NAME_FIRST_LATTER");
        public static final Property enterpriseIdProperty = new Property(11, Long.class, "enterprise_id", false, "ENTERPRISE_ID");
        public static final Property isGroupProperty = new Property(12, Long.class, "is_group", false, "IS_GROUP");
        public static final Property userCountProperty = new Property(13, Long.class, "user_count", false, "USER_COUNT");
        public static final Property isPhonePublicProperty = new Property(14, Boolean.class, "is_phone_public", false, "IS_PHONE_PUBLIC");
        public static final Property isFrequentlyUsedUserProperty = new Property(15, Boolean.class, "is_frequently_used_user", false, "IS_FREQUENTLY_USED_USER");
        public static final Property fullNamePinyinProperty = new Property(16, String.class, "full_name_pinyin", false, "FULL_NAME_PINYIN");
    }

    /**
     * Fixed name of the table that these properties describe.
     */
    @Override
    public String getTableName() {
        return "CONTACT";
    }

    @Override
    public List<Property> getProperties() {
        // Builds a fresh list on each call, in ordinal order, so a property's index in the list
        // equals its ordinal. A new column needs a Property with the next ordinal, an entry here
        // at that position, and matching lines in both toContentValues and fromCursor.
        List<Property> properties = new ArrayList<Property>();
        properties.add(Properties.idProperty);
        properties.add(Properties.nameProperty);
        properties.add(Properties.loginProperty);
        properties.add(Properties.phoneProperty);
        properties.add(Properties.spaceTotalProperty);
        properties.add(Properties.spaceUsedProperty);
        properties.add(Properties.profilePicKeyProperty);
        properties.add(Properties.companyNameProperty);
        properties.add(Properties.isActiveProperty);
        properties.add(Properties.currentUserTypeProperty);
        properties.add(Properties.nameFirstLetterProperty);
        properties.add(Properties.enterpriseIdProperty);
        properties.add(Properties.isGroupProperty);
        properties.add(Properties.userCountProperty);
        properties.add(Properties.isPhonePublicProperty);
        properties.add(Properties.isFrequentlyUsedUserProperty);
        properties.add(Properties.fullNamePinyinProperty);
        return properties;
    }

}

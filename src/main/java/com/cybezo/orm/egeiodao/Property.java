package com.cybezo.orm.egeiodao;

/**
 * One column of a table bean: ordinal is its position in the table, columnName its SQL name.
 */
public class Property {
    /**
     * Position of the column in the table and in a cursor over all its columns, as read by
     * cursor.getLong(ordinal).
     */
    public final int ordinal;
    public final Class<?> type;
    public final String name;
    public final boolean primaryKey;
    public final String columnName;

    public Property(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        this.ordinal = ordinal;
        this.type = type;
        this.name = name;
        this.primaryKey = primaryKey;
        this.columnName = columnName;
    }
}

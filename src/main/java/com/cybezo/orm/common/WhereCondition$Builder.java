package com.cybezo.orm.common;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.Iterator;

/**
 * Builds one statement; the sql buffer is never cleared, so each instance should call build only
 * once.
 */
public class WhereCondition$Builder {
    StringBuilder sql = new StringBuilder();
    public String tableName;
    public WhereCondition$OPERATOR operator;
    public ContentValues values;
    public String orderBy;
    public String sortOrder;
    /**
     * -1 means unset; LIMIT is emitted only when limit is set, with OFFSET defaulting to 0.
     */
    public int limit = -1;
    public int offset = -1;

    public WhereCondition$Builder(String tableName, WhereCondition$OPERATOR operator) {
        this(tableName, operator, null, null, null);
    }

    public WhereCondition$Builder(String tableName, WhereCondition$OPERATOR operator, String orderBy, String sortOrder) {
        this(tableName, operator, null, orderBy, sortOrder);
    }

    public WhereCondition$Builder(String tableName, WhereCondition$OPERATOR operator, ContentValues values,
                                  String orderBy, String sortOrderStr) {
        super();
        this.tableName = tableName;
        this.operator = operator;
        this.values = values;
        this.orderBy = orderBy;
        this.sortOrder = sortOrderStr;
    }


    protected final String build(WhereCondition expression)
            throws ConditionException {

        switch (operator) {
            case QUERY:
                sql.append("SELECT * FROM ").append(tableName);
                if (!TextUtils.isEmpty(expression.whereClause)) {
                    sql.append(" WHERE ").append(expression.whereClause);
                }
                if (!(TextUtils.isEmpty(orderBy))) {
                    sql.append(" ORDER BY ").append(orderBy);
                    if (!TextUtils.isEmpty(sortOrder)) {
                        sql.append(" ").append(sortOrder);
                    } else {
                        // With no sort order given, ordering falls back to ascending.
                        sql.append(" ").append(" ASC ");
                    }
                }
                if (limit != -1) {
                    sql.append(" LIMIT ").append(limit);
                    sql.append(" OFFSET ");
                    if (offset != -1) {
                        sql.append(offset);
                    } else {
                        sql.append(0);
                    }
                }
                break;
            case DELETE:
                sql.append("DELETE FROM ").append(tableName);
                // A delete without a WHERE clause is refused so a missing condition cannot empty a
                // table.
                if (TextUtils.isEmpty(expression.whereClause)) {
                    throw new ConditionException("no condition for delete",
                            sql.toString());
                } else {
                    sql.append(" WHERE ").append(expression.whereClause);
                }
                break;
            case UPDATE:

                sql.append("UPDATE ").append(tableName).append(" SET ");

                // UPDATE needs at least one value, and its WHERE clause is optional, so no
                // condition updates every row.
                if (values == null || values.size() <= 0) {
                    throw new ConditionException("no values for update",
                            sql.toString());
                } else {
                    // Column order follows ContentValues key iteration; the INSERT column and
                    // value lists stay aligned because one loop fills both.
                    Iterator<String> it = values.keySet().iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        sql.append(key).append(" = ");
                        sql.append(WhereCondition.formatValue(values.get(key)));
                        if (it.hasNext())
                            sql.append(",");
                    }
                }

                if (!TextUtils.isEmpty(expression.whereClause)) {
                    sql.append(" WHERE ").append(expression.whereClause);
                }
                break;
            case INSERT:
                sql.append("INSERT INTO ").append(tableName).append(" ( ");

                if (values == null || values.size() <= 0) {
                    throw new ConditionException("no values for replace",
                            sql.toString());
                } else {
                    Iterator<String> it = values.keySet().iterator();
                    StringBuilder vs = new StringBuilder();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        sql.append(key);
                        vs.append(WhereCondition.formatValue(values.get(key)));
                        if (it.hasNext()) {
                            sql.append(",");
                            vs.append(",");
                        }
                    }
                    sql.append(") ").append("VALUES(").append(vs).append(")");
                }
                break;
            default:
                break;
        }
        // Every statement ends with a semicolon, including the default case.
        sql.append(";");
        return sql.toString();
    }
}

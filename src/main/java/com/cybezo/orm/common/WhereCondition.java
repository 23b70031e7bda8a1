/*
 * Builds SQL text by joining strings. WhereCondition collects a WHERE clause, and its nested
 * Builder wraps a clause into a SELECT, DELETE, UPDATE or INSERT statement. Each comparison method
 * writes the first condition straight into the buffer and sends every later one through and, so
 * chained calls join with AND. conditionCount decides whether a condition is put in parentheses
 * when it is nested into another with and or or. Values go through formatValue, which quotes
 * strings and prints other objects with toString, so statements hold literals rather than bind
 * arguments.
 */
package com.cybezo.orm.common;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.Iterator;

public class WhereCondition {

    /**
     * Raised once per call to and or or. A comparison raises it once, and any comparison after the
     * first raises it twice, once inside and and once itself. The only check on it is whether it
     * exceeds 1.
     */
    private int conditionCount = 0;
    StringBuilder whereClause = new StringBuilder();

    public WhereCondition() {
    }

    /**
     * Appends the other condition's text, preceded by AND when this clause is not empty. The text
     * is put in parentheses when the other condition holds more than one condition. For example,
     * a=1 and a count-2 condition b=2 OR c=3 give a=1 AND (b=2 OR c=3).
     */
    public WhereCondition and(WhereCondition expression) {
        if (TextUtils.isEmpty(whereClause)) {
            if (expression.hasMultipleConditions()) {
                whereClause.append("(").append(expression.toString()).append(")");
            } else {
                whereClause.append(expression.toString());
            }
        } else {
            whereClause.append(" AND ");
            StringBuilder sb = new StringBuilder().append(expression
                    .toString());
            if (expression.hasMultipleConditions()) {
                whereClause.append("(").append(sb).append(")");
            } else {
                whereClause.append(sb);
            }
        }
        conditionCount++;
        return this;
    }

    /**
     * The first condition writes column=value. Later ones build a fresh condition and join it
     * through and, so equal(a,1).equal(b,2) gives a=1 AND b=2 with a count of 3.
     */
    public WhereCondition equal(String column, Object value) {
        if (conditionCount > 0) {
            and(new WhereCondition().equal(column, value));
        } else {
            whereClause.append(column).append("=");
            appendValue(whereClause, value);
        }
        conditionCount++;
        return this;
    }

    /**
     * Unlike and, the first expression added to an empty clause is never put in parentheses. Later
     * ones are joined with OR and put in parentheses when they hold more than one condition.
     */
    public WhereCondition or(WhereCondition expression) {
        if (TextUtils.isEmpty(whereClause)) {
            whereClause.append(expression.toString());
        } else {
            whereClause.append(" OR ");
            StringBuilder sb = new StringBuilder().append(expression
                    .toString());
            if (expression.hasMultipleConditions()) {
                whereClause.append("(").append(sb).append(")");
            } else {
                whereClause.append(sb);
            }
        }
        conditionCount++;
        return this;
    }

    /**
     * Follows the same first-or-later pattern as equal, writing column <> value.
     */
    public WhereCondition notEqual(String column, Object value) {
        if (conditionCount > 0) {
            and(new WhereCondition().notEqual(column, value));
        } else {
            whereClause.append(column).append(" <> ");
            appendValue(whereClause, value);
        }
        conditionCount++;
        return this;
    }

    public WhereCondition greaterEqual(String column, Object value) {
        if (conditionCount > 0) {
            and(new WhereCondition().greaterEqual(column, value));
        } else {
            whereClause.append(column).append(" >= ");
            appendValue(whereClause, value);
        }
        conditionCount++;
        return this;
    }

    public WhereCondition lessThan(String column, Object value) {
        if (conditionCount > 0) {
            and(new WhereCondition().lessThan(column, value));
        } else {
            whereClause.append(column).append(" < ");
            appendValue(whereClause, value);
        }
        conditionCount++;
        return this;
    }

    /**
     * Writes column IN (v1,v2,...) with each value formatted. An empty array yields column IN (),
     * and a null array throws NullPointerException.
     */
    public WhereCondition in(String column, Object[] values) {
        if (conditionCount > 0) {
            and(new WhereCondition().in(column, values));
        } else {
            whereClause.append(column).append(" IN (");
            for (int i = 0; i < values.length; i++) {
                appendValue(whereClause, values[i]);
                if (i < values.length - 1) {
                    whereClause.append(",");
                }
            }
            whereClause.append(")");
        }
        conditionCount++;
        return this;
    }

    /**
     * Becomes true after two increments, so a single chained pair such as equal(a,1).equal(b,2)
     * already counts as multiple.
     */
    public boolean hasMultipleConditions() {
        return conditionCount > 1;
    }

    @Override
    public String toString() {
        return whereClause.toString();
    }

    // Strings become quoted SQL literals with embedded quotes doubled
    static String formatValue(Object value) {
        // For example, the string it's becomes 'it''s', and the number 3.5 becomes 3.5 without
        // quotes.
        if (value == null) return "NULL";
        if (value instanceof String) value = "'" + value.toString().replace("'", "''") + "'";
        else value = value.toString();
        return (String) value;
    }

    private void appendValue(StringBuilder sb, Object value) {
        sb.append(formatValue(value));
    }

    /**
     * Holds the parts of one statement. build appends to the sql field, so calling build twice on
     * one instance repeats the text.
     */
    public static class Builder {
        StringBuilder sql = new StringBuilder();
        public String tableName;
        public OPERATOR operator;
        public ContentValues values;
        public String orderBy;
        public String sortOrder;
        /**
         * limit and offset stay -1, meaning unset, because no constructor takes them. They can
         * only be set through the public fields.
         */
        public int limit = -1;
        public int offset = -1;

        public Builder(String tableName, OPERATOR operator) {
            this(tableName, operator, null, null, null);
        }

        public Builder(String tableName, OPERATOR operator, String orderBy, String sortOrder) {
            this(tableName, operator, null, orderBy, sortOrder);
        }

        /**
         * The full constructor. The shorter forms pass null for values, and the two-argument form
         * also passes null for the ordering.
         */
        public Builder(String tableName, OPERATOR operator, ContentValues values,
                                      String orderBy, String sortOrderStr) {
            super();
            this.tableName = tableName;
            this.operator = operator;
            this.values = values;
            this.orderBy = orderBy;
            this.sortOrder = sortOrderStr;
        }


        /**
         * Switches on operator, appends the parts of the clause and then a closing semicolon.
         * DELETE throws ConditionException on an empty WHERE so that it never deletes every row.
         * UPDATE and INSERT throw when values is null or empty.
         */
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
                            // For example, orderBy time with no sort order gives ORDER BY time
                            // ASC, with an extra blank that SQL ignores.
                            sql.append(" ").append(" ASC ");
                        }
                    }
                    // A limit without an offset gets OFFSET 0, and an offset without a limit is
                    // left out. For example, limit 20 with offset -1 gives LIMIT 20 OFFSET 0.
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
                    if (TextUtils.isEmpty(expression.whereClause)) {
                        throw new ConditionException("no condition for delete",
                                sql.toString());
                    } else {
                        sql.append(" WHERE ").append(expression.whereClause);
                    }
                    break;
                case UPDATE:

                    sql.append("UPDATE ").append(tableName).append(" SET ");

                    if (values == null || values.size() <= 0) {
                        throw new ConditionException("no values for update",
                                sql.toString());
                    } else {
                        // Each key becomes key = literal, separated by commas in the iteration
                        // order of values. For example, {name: x} with clause id=1 gives UPDATE t
                        // SET name = 'x' WHERE id=1;
                        Iterator<String> it = values.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            sql.append(key).append(" = ");
                            sql.append(WhereCondition.formatValue(values.get(key)));
                            if (it.hasNext())
                                sql.append(",");
                        }
                    }

                    // Unlike DELETE, an UPDATE with an empty clause is built with no WHERE and so
                    // affects every row.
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
                        // Column names and formatted values are filled in the same loop so that
                        // they line up position by position in the two lists.
                        Iterator<String> it = values.keySet().iterator();
                        StringBuilder vs = new StringBuilder();
                        while (it.hasNext()) {
                            String key = it.next();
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
            sql.append(";");
            return sql.toString();
        }
    }

    /**
     * Selects which statement kind Builder.build produces.
     */
    public enum OPERATOR {
        QUERY,
        DELETE,
        UPDATE,
        INSERT
    }
}

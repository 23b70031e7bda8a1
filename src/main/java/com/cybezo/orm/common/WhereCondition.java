package com.cybezo.orm.common;

import android.text.TextUtils;

/**
 * Builds a raw SQL WHERE fragment by string concatenation; conditionCount decides whether a nested
 * clause needs brackets.
 */
public class WhereCondition {

    private int conditionCount = 0;
    StringBuilder whereClause = new StringBuilder();

    public WhereCondition() {
    }

    public WhereCondition and(WhereCondition expression) {
        // The first piece is added without a leading AND, so an empty builder combined with parts
        // gives no stray operator.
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
            // A nested clause with more than one condition is bracketed to keep its operators
            // grouped, e.g. a AND (b OR c).
            if (expression.hasMultipleConditions()) {
                whereClause.append("(").append(sb).append(")");
            } else {
                whereClause.append(sb);
            }
        }
        conditionCount++;
        return this;
    }

    public WhereCondition equal(String column, Object value) {
        // Once a condition exists, further ones are joined by AND through a fresh single-condition
        // builder.
        if (conditionCount > 0) {
            and(new WhereCondition().equal(column, value));
        } else {
            whereClause.append(column).append("=");
            appendValue(whereClause, value);
        }
        conditionCount++;
        return this;
    }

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

    public WhereCondition in(String column, Object[] values) {
        if (conditionCount > 0) {
            and(new WhereCondition().in(column, values));
        } else {
            // An empty values array yields "col IN ()".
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

    public boolean hasMultipleConditions() {
        return conditionCount > 1;
    }

    @Override
    public String toString() {
        return whereClause.toString();
    }

    // Strings become quoted SQL literals with embedded quotes doubled
    static String formatValue(Object value) {
        // Null renders as the literal NULL, so equal(col, null) gives "col=NULL", which never
        // matches in SQL.
        if (value == null) return "NULL";
        // Example: O'Neil becomes 'O''Neil'; non-strings are written unquoted from toString().
        if (value instanceof String) value = "'" + value.toString().replace("'", "''") + "'";
        else value = value.toString();
        return (String) value;
    }

    private void appendValue(StringBuilder sb, Object value) {
        sb.append(formatValue(value));
    }
}

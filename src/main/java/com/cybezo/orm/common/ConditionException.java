/*
 * Joins a refusal message and the partial SQL into one exception message, as "message: sql".
 */
package com.cybezo.orm.common;

/**
 * A statement refused by WhereCondition.Builder, with the SQL built so far.
 */
public class ConditionException extends Exception {
    public ConditionException(String message, String sql) {
        super(message + ": " + sql);
    }
}

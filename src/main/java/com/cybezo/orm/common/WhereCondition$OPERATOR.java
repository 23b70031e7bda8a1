package com.cybezo.orm.common;

/**
 * Selects which statement kind WhereCondition$Builder.build produces.
 */
public enum WhereCondition$OPERATOR {
    QUERY,
    DELETE,
    UPDATE,
    INSERT
}

/*
 * Action kinds; each ordinal indexes the id array in ActionButtonContainers, so order matters.
 */
package com.cybezo.actionbar.actions;

public enum Action {
    add,
    search,
    mark_read,
    more,
    share,
    collaber,
    select,
    property,
    label,
    invite, close, sort_file;
}

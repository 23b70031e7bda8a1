/*
 * Lets a list ask its host for the current search text and turn searching on or off.
 */
package com.cybezo.contacts.addcontact.listener;

public interface OnRequestSearchContentListener {
    String getSearchContent();
    void setSearchEnabled(boolean enabled);
}

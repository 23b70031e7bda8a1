/*
 * Callback fired with the single user that was tapped in a contacts list.
 */
package com.cybezo.contacts.addcontact.listener;

import com.cybezo.model.User;

public interface OnContactsClickedListener {
    void onContactClicked(User user);
}

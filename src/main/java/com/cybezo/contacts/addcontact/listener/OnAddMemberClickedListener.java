/*
 * Callback that hands over the chosen contacts and the chosen users together in one call.
 */
package com.cybezo.contacts.addcontact.listener;

import com.cybezo.model.Contact;
import com.cybezo.model.User;

import java.util.ArrayList;

public interface OnAddMemberClickedListener {
    void onAddMembers(ArrayList<Contact> contactsList, ArrayList<User> usersList);
}

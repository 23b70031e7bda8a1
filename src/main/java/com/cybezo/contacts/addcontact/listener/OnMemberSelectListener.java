/*
 * Callback that receives the full current list of selected users.
 */
package com.cybezo.contacts.addcontact.listener;

import com.cybezo.model.User;

import java.util.ArrayList;

public interface OnMemberSelectListener {
    void onMemberSelected(ArrayList<User> membersList);
}

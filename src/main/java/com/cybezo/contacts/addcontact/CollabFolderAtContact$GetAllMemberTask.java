package com.cybezo.contacts.addcontact;

import android.os.Bundle;
import android.text.TextUtils;

import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;

import java.util.HashMap;

class CollabFolderAtContact$GetAllMemberTask extends BaseProcessable {
    final CollabFolderAtContact contactActivity;

    /**
     * Holds a strong reference to the activity for the life of the task.
     */
    CollabFolderAtContact$GetAllMemberTask(CollabFolderAtContact contactactivity) {
        super();
        contactActivity = contactactivity;
    }

    @Override
    protected Object process(Bundle params) {
        return fetchAllMembers(params);
    }

    /**
     * Results that arrive after the activity is finishing or destroyed are dropped. The flag and the fragment
     * are set on the UI thread.
     */
    protected void onMembersLoaded(DataTypes.ContactsItemBundle result) {
        if (!contactActivity.isFinishing() && !contactActivity.isDestroyed()) {
            contactActivity.contactsBundle = result;
            contactActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    contactActivity.hasLoadedCollaber = true;
                    contactActivity.showContentFragment();
                }
            });
        }
    }

    @Override
    protected void deliverResult(Object result) {
        onMembersLoaded((DataTypes.ContactsItemBundle) result);
    }

    protected DataTypes.ContactsItemBundle fetchAllMembers(Bundle params) {
        HashMap<String, Object> map = new HashMap<>();
        // With no id, the request is sent with no item filter.
        if (!TextUtils.isEmpty(contactActivity.itemTypedId)) {
            map.put("item_typed_id", contactActivity.itemTypedId);
        }
        return NetworkManager.initInstance(contactActivity.getHostActivity()).getAllContacts(map, true, contactActivity);
    }
}

/*
 * Member list for picking whom to mention, limited by an item_typed_id read from the launching
 * intent. Results come back to the caller through the activity result. Picking the "everyone"
 * header returns a list holding just one at-everyone contact.
 */
package com.cybezo.contacts.addcontact.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CollabAtMemberListFragment extends MemberListFragment {
    protected String itemTypedId=null;
    @Override
    protected DataTypes.ContactsItemBundle loadContacts(String key) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("item_typed_id",itemTypedId);
        // A non-null, non-empty key searches page 1, and the handler returns true for every
        // exception. A null or empty key loads the whole list and passes this fragment as the
        // exception handler.
        if (key != null && !"".equals(key)) {
            return NetworkManager.initInstance(getActivity()).searchAllContacts(params, key, true, 1, new ExceptionHandleCallBack() {
                @Override
                public boolean handleException(NetworkException e) {
                    return true;
                }
            });
        } else {
            return NetworkManager.initInstance(getActivity()).getAllContacts(params, true, this);
        }
    }

    @Override
    protected void addEveryoneHeader(String key) {
        // The passed key is ignored. The header label is always "@" followed by the
        // all-collaborators string.
        super.addEveryoneHeader("@" + getString(R.string.all_collaber));
    }

    @Override
    protected void finishWithEveryone() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            ArrayList<Contact> contacts = new ArrayList<>();
            contacts.add(Contact.atEveryOne(getString(R.string.all_collaber)));
            // The result reuses the launching intent, so any extras it already carries are
            // returned along with the selection.
            intent.putExtra("Select_ContactsList", contacts);
            activity.setResult(Activity.RESULT_OK, intent);
            getActivity().supportFinishAfterTransition();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the intent to carry extras. If the key itself is absent, itemTypedId is null
        // and is sent as null in the load parameters.
        itemTypedId=getActivity().getIntent().getExtras().getString("item_typed_id");
    }
}

/*
 * Feeds the shared member list with one review's contacts and swaps in review-specific versions of
 * the everyone header and its selection. onCreate reads the review id from the host activity's
 * intent, and loadContacts sends it with the request. The header label is "@" plus the
 * all-reviewers string. Choosing the header hands a one-element list back to the caller with
 * RESULT_OK.
 */
package com.cybezo.contacts.addcontact.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkManager;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Mention picker page of a review: the review's members, with "all reviewers" on top.
 */
public class ReviewDetailAtFragment extends MemberListFragment {
    /**
     * Sent with every contact request; read from the "review_id" extra in onCreate.
     */
    protected long reviewId = -1;

    @Override
    protected DataTypes.ContactsItemBundle loadContacts(String key) {
        // The search key is not sent. The only parameter is review_id, which is -1 when the intent
        // had no such extra.
        HashMap<String, Object> params = new HashMap<>();
        params.put("review_id", reviewId);
        return NetworkManager.initInstance(getActivity()).getUserContacts(params, true, this);
    }

    @Override
    protected void addEveryoneHeader(String key) {
        // The key passed in is dropped in favour of the review label.
        super.addEveryoneHeader("@" + getString(R.string.all_reviewer));
    }

    @Override
    protected void finishWithEveryone() {
        FragmentActivity activity = getActivity();
        // With no activity, for instance when detached, nothing is returned and nothing finishes.
        if (activity != null) {
            Intent intent = activity.getIntent();
            ArrayList<Contact> contacts = new ArrayList<>();
            contacts.add(Contact.atEveryOne(getString(R.string.all_reviewer)));
            // The result rides on the activity's own launching intent, so that intent's other
            // extras travel back with it.
            intent.putExtra("Select_ContactsList", contacts);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.supportFinishAfterTransition();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to -1 when the extra is missing.
        reviewId = getActivity().getIntent().getLongExtra("review_id", -1);
    }
}

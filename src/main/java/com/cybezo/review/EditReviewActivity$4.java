package com.cybezo.review;

import com.cybezo.CybezoRedirector;
import com.cybezo.contacts.addcontact.listener.OnAddMemberClickedListener;
import com.cybezo.model.Contact;
import com.cybezo.model.User;

import java.util.ArrayList;

/**
 * Starting the picker from the fragment sends its result back to that fragment. The current
 * contacts are passed so the picker can show who is already chosen.
 */
class EditReviewActivity$4 implements OnAddMemberClickedListener {

    final EditReviewActivity activity;

    EditReviewActivity$4(EditReviewActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onAddMembers(ArrayList<Contact> contacts, ArrayList<User> highlightItems) {
        // The highlightItems argument is not used.
        CybezoRedirector.startAddReviewer(activity.addMemberFragment, contacts);
    }
}

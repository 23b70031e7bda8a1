package com.cybezo.review;

import com.cybezo.baseutils.TimeUtils;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;

/**
 * Serializable package put in the save bundle. It holds the old and new review states and the
 * reviewer ids that differ between them.
 */
class EditReviewActivity$EditReviewSession implements Serializable {

    Long[] addedReviewerIds;
    Long[] removedReviewerIds;
    final EditReviewActivity activity;
    DataTypes.ReviewInfoBundle oldInfo;
    DataTypes.ReviewInfoBundle newInfo;

    public EditReviewActivity$EditReviewSession(EditReviewActivity activity_, DataTypes.ReviewInfoBundle oldInfo,
            DataTypes.ReviewInfoBundle newInfo) {
        activity = activity_;
        this.oldInfo = oldInfo;
        this.newInfo = newInfo;
        computeReviewerChanges();
    }

    /**
     * Finds reviewer ids by comparing with Contact.equals. An empty difference is stored as null
     * rather than as an empty array. The return value is always false and is not used.
     */
    private boolean computeReviewerChanges() {
        ArrayList<Contact> oldList = new ArrayList<>();
        ArrayList<Contact> newList = new ArrayList<>();
        if (oldInfo != null && oldInfo.reviewers != null) {
            oldList.addAll(Arrays.asList(oldInfo.reviewers));
        }
        if (newInfo != null && newInfo.reviewers != null) {
            newList.addAll(Arrays.asList(newInfo.reviewers));
        }
        ArrayList<Long> removeIds = new ArrayList<>();
        ArrayList<Long> addIds = new ArrayList<>();
        // Old reviewers missing from the new list are removed; new reviewers missing from the old
        // list are added.
        for (Contact contact : oldList) {
            if (!newList.contains(contact))
                removeIds.add(contact.getId());
        }
        for (Contact contact : newList) {
            if (!oldList.contains(contact))
                addIds.add(contact.getId());
        }

        removedReviewerIds = null;
        if (removeIds.size() > 0) {
            removedReviewerIds = new Long[removeIds.size()];
            removedReviewerIds = removeIds.toArray(removedReviewerIds);
        }

        addedReviewerIds = null;
        if (addIds.size() > 0) {
            addedReviewerIds = new Long[addIds.size()];
            addedReviewerIds = addIds.toArray(addedReviewerIds);
        }
        return false;
    }

    /**
     * Returns the new name only when it is non-null and differs from the old one, otherwise null.
     * A null old name with a set new name counts as a change.
     */
    public String getNewName() {
        if ((newInfo.name != null || oldInfo.name != null) && newInfo.name != null && !newInfo.name.equals(oldInfo.name)) {
            return newInfo.name;
        }
        return null;
    }

    public long getReviewId() {
        return newInfo.id;
    }

    /**
     * A due_time of 0 or less is sent as the token never_expire. Otherwise the time in seconds is
     * formatted with the app's date pattern.
     */
    public String getDueTimeText() {
        if (newInfo.due_time <= 0L)
            return "never_expire";
        return new DateTime(newInfo.due_time * 1000L).toString(TimeUtils.getDatePattern());
    }

    public Long[] getAddedReviewerIds() {
        return addedReviewerIds;
    }

    public Long[] getRemovedReviewerIds() {
        return removedReviewerIds;
    }
}

/*
 * Builds the external member list from every user in the bundle except the owner, with a copy of
 * the owner put first. When no other users remain, the list is left empty and the owner is not
 * shown alone.
 */
package com.cybezo.collab;

import com.cybezo.model.Collaber;

public class CollabMemberExternalFragment extends CollabMemberFragment {

    public CollabMemberExternalFragment() {
        super();
    }

    @Override
    public void reloadMembers() {
        collabers.clear();
        Collaber ownerCollaber;
        try {
            // The owner is cloned before the list is built. If that throws, the list stays empty.
            ownerCollaber = collaberBundle.getCollaberOwner().clone();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (collaberBundle != null && collaberBundle.collab_users_info != null) {
            for (Collaber collaber : collaberBundle.collab_users_info) {
                // Users are matched to the owner by user id, so the owner's own entry is skipped
                // and only the cloned copy appears.
                if (collaber.getUserID() != ownerCollaber.getUserID()) {
                    collabers.add(collaber);
                }
            }
            if (collabers.size() > 0) {
                collabers.add(0, ownerCollaber);
            }
        }
    }

}

/*
 * Lists the users the bundle does not count as inside contacts, in bundle order. Unlike the other
 * lists, it adds no separate owner row.
 */
package com.cybezo.collab;

import com.cybezo.model.Collaber;

/**
 * Collab的外部成员.
 */
public class CollabMemberOutsideFragment extends CollabMemberFragment {

    @Override
    public void reloadMembers() {
        collabers.clear();

        if (collaberBundle != null && collaberBundle.collab_users_info != null) {
            for (int i = 0; i < collaberBundle.collab_users_info.size(); i++) {
                Collaber collaber = collaberBundle.collab_users_info.get(i);
                if (!collaberBundle.isInsideContact(collaber)) {
                    collabers.add(collaberBundle.collab_users_info.get(i));
                }
            }
        }
    }


}

/*
 * Builds the inside member list from the bundle's inside contacts other than the owner, with a
 * copy of the owner put first. The owner also appears alone when there are no such members,
 * provided the folder is an external collab, collab or department folder.
 */
package com.cybezo.collab;

import com.cybezo.model.Collaber;
import com.cybezo.model.item.FolderItem;

/**
 * Collab的内部成员.
 */
public class CollabMemberInsideFragment extends CollabMemberFragment {

    @Override
    public void reloadMembers() {
        collabers.clear();
        Collaber ownerCollaber;
        if (collaberBundle != null && collaberBundle.collab_users_info != null) {
            try {
                ownerCollaber = collaberBundle.getCollaberOwner().clone();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            for (int i = 0; i < collaberBundle.collab_users_info.size(); i++) {
                Collaber collaber = collaberBundle.collab_users_info.get(i);
                //去掉owner和非内部联系人
                if (collaberBundle.isInsideContact(collaber)) {
                    // The owner is skipped by user id, so only the cloned copy at the front
                    // appears.
                    if (collaber.getUserID() != ownerCollaber.getUserID()) {
                        collabers.add(collaberBundle.collab_users_info.get(i));
                    }
                }
            }
            FolderItem folderItem = getFolderItem();
            //内部协作文件夹、dept folder 需要显示协作owner
            if (collabers.size() > 0 || folderItem.isExternalCollabFolder() || folderItem.isCollaberFolder() || folderItem.isDepartmentFolder()) {
                collabers.add(0, ownerCollaber);
            }
        }

    }


}

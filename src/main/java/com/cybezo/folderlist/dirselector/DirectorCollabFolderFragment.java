/*
 * Folder picker page whose root (folder id 0) is filtered as "collab"; deeper folders use the base
 * filter.
 */
package com.cybezo.folderlist.dirselector;

public class DirectorCollabFolderFragment extends DirectorSelectBaseFragment {

    @Override
    public String getFilterType(long folderId) {
        return folderId == 0 ? "collab" : super.getFilterType(folderId);
    }
}

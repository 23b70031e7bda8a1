/*
 * Folder picker page whose root (folder id 0) is filtered as "own"; deeper folders use the base
 * filter.
 */
package com.cybezo.folderlist.dirselector;

public class DirectorPersonalFolderFragment extends DirectorSelectBaseFragment {

    @Override
    public String getFilterType(long folderId) {
        return folderId == 0 ? "own" : super.getFilterType(folderId);
    }
}

/*
 * Folder picker page whose root (folder id 0) is filtered as "department"; deeper folders use the
 * base filter.
 */
package com.cybezo.folderlist.dirselector;

public class DirectorDepartmentFolderFragment extends DirectorSelectBaseFragment {

    @Override
    public String getFilterType(long folderId) {
        return folderId == 0 ? "department" : super.getFilterType(folderId);
    }
}

package com.cybezo.folderlist.department;

import com.cybezo.folderlist.allFolder.AllFolderFragment;
import com.cybezo.folderlist.common.PageSwitcher;
import com.cybezo.model.item.FolderItem;

/**
 * Department folders page. It differs from the all-folders page only at the root.
 */
public class DepartmentFolderFragment extends AllFolderFragment {

    @Override
    public String getFilterType(long folderId) {
        // The root (id 0) is listed by the "department" filter; deeper folders use the base filter.
        return folderId == 0 ? "department" : super.getFilterType(folderId);
    }

    // The root is not a folder, so no uploads are shown in it.
    @Override
    public boolean canShowFolder(FolderItem item) {
        return !PageSwitcher.isRoot(item);
    }
}

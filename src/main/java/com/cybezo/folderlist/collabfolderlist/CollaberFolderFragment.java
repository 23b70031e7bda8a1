/*
 * Folder list for collaborative folders. Folder id 0 maps to the tag "collab", which reads library
 * items by tag, with negative ids clamped to 0. Other tags read items by type in the saved sort
 * order. Root folders are hidden, and an empty top level shows a collaboration tip.
 */
package com.cybezo.folderlist.collabfolderlist;

import android.view.View;

import com.cybezo.common.Blankpage;
import com.cybezo.folderlist.allFolder.AllFolderFragment;
import com.cybezo.folderlist.common.PageSwitcher;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.orm.LibraryService;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

public class CollaberFolderFragment extends AllFolderFragment {
    @Override
    public String getFilterType(long folderId) {
        if (folderId == 0) {
            return "collab";
        } else {
            return super.getFilterType(folderId);
        }
    }

    @Override
    protected ArrayList<BaseItem> loadItemsFromLibrary(long folder_id, String tag) {
        if ("collab".equals(tag)) {
            return LibraryService.getInstance(getActivity()).getItems(folder_id > 0 ? folder_id : 0, tag);
        } else {
            // Non-collab tags honour the user's saved file-list sort.
            return LibraryService.getInstance(baseActivity).getItemsByType(folder_id, tag, SettingProvider.getFileListSort(getActivity()));
        }
    }
    //root文件夹不在此显示
    @Override
    public boolean canShowFolder(FolderItem item) {
        return !PageSwitcher.isRoot(item);
    }
    @Override
    public View createEmptyView() {
        if (folder == null || folder.getId() > 0) {
            return super.createEmptyView();
        } else {
            // Reached when a folder is set and its id is 0 or less.
            return Blankpage.createBlankPageWithText(getActivity(), getString(R.string.tips_collab_folder_here));
        }
    }
}

/*
 * Narrows the folder fragment to items the user owns, but only at the root folder. Other folders
 * keep the inherited filter and loading.
 */
package com.cybezo.folderlist.persionallist;

import com.cybezo.folderlist.allFolder.AllFolderFragment;
import com.cybezo.model.item.BaseItem;
import com.cybezo.orm.LibraryService;

import java.util.ArrayList;

public class PersonalFolderFragment extends AllFolderFragment {

    @Override
    public String getFilterType(long folderId) {
        // Folder id 0 is the root; only there does the filter become "own".
        if(folderId== 0L){
            return "own";
        }else {
            return super.getFilterType(folderId);
        }
    }

    @Override
    protected ArrayList<BaseItem> loadItemsFromLibrary(long itemId, String filterType) {
        if ("own".equals(filterType)) {
            // Negative ids are clamped, so an id of -5 queries the library as folder 0 with the
            // "own" filter.
            return LibraryService.getInstance(getActivity()).getItems(itemId>0?itemId:0, filterType);
        }
        return super.loadItemsFromLibrary(itemId, filterType);
    }
}

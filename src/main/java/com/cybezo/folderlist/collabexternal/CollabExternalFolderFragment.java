/*
 * Adapts the all-folder list to one external collaborator, whose data is read from the
 * "enterprise" argument in onCreate. Folder id 0 maps to the tag "external_collab". For that tag,
 * a page comes from a single network request keyed by enterprise id and user id. A refresh stores
 * the result in the local library under the same ids, and the list is then rebuilt from the
 * library. While the collaborator is null, the external path loads nothing. Every other tag defers
 * to the superclass.
 */
package com.cybezo.folderlist.collabexternal;

import android.os.Bundle;
import android.view.View;

import com.cybezo.common.Blankpage;
import com.cybezo.folderlist.allFolder.AllFolderFragment;
import com.cybezo.folderlist.common.PageSwitcher;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.taskpoll.PageResultBundle;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CollabExternalFolderFragment extends AllFolderFragment {
    /**
     * Set only in onCreate; a null enterprise or user is sent as id 0 in every request and library
     * query.
     */
    DataTypes.ExternalCoactor externalCoactor;

    @Override
    protected DataTypes.FolderItemBundle fetchFolderItems(long folderId, String tag, int start, int limit) {
        // The external tag gets null here, so its data arrives only through loadPageBundle.
        if ("external_collab".equals(tag)) {
            return null;
        } else {
            return super.fetchFolderItems(folderId, tag, start, limit);
        }
    }

    @Override
    protected PageResultBundle<DataTypes.FolderItemBundle> loadPageBundle(long folderId, String tag, int start) {
        if ("external_collab".equals(tag)) {
            // The start argument is not sent, so the whole external listing comes from one
            // request; with no collaborator the bundle is null.
            DataTypes.FolderItemBundle bundle = externalCoactor == null ? null : NetworkManager.initInstance(baseActivity).getExternalFolderItems(externalCoactor.enterprise == null ? 0 : externalCoactor.enterprise.id,
                    externalCoactor.user == null ? 0 : externalCoactor.user.getId(), new ExceptionHandleCallBack() {
                        @Override
                        public boolean handleException(NetworkException e) {
                            // The error is handled here, by handleNetworkError or else by
                            // the fragment's handleException.
                            if (!handleNetworkError(e)) {
                                CollabExternalFolderFragment.this.handleException(e);
                            }
                            return false;
                        }
                    });
            // Wraps the result with fixed values 0 and -1; the last flag is true only when a
            // collaborator is set.
            return new PageResultBundle<DataTypes.FolderItemBundle>(0, -1, bundle, externalCoactor != null);
        } else {
            return super.loadPageBundle(folderId, tag, start);
        }
    }

    @Override
    public String getFilterType(long folderId) {
        // For example, getFilterType(0) gives "external_collab", while getFilterType(42) defers to
        // the superclass.
        if (folderId == 0) {
            return "external_collab";
        } else {
            return super.getFilterType(folderId);
        }
    }

    @Override
    protected ArrayList<BaseItem> loadItemsFromLibrary(long folder_id, String tag) {
        if ("external_collab".equals(tag)) {
            // A negative id is clamped, so -1 queries folder 0 for the same enterprise and user
            // ids used when saving.
            return externalCoactor == null ? null : LibraryService.getInstance(getActivity()).getFolderItems(folder_id > 0 ? folder_id : 0, externalCoactor.enterprise == null ? 0 : externalCoactor.enterprise.id, externalCoactor.user == null ? 0 : externalCoactor.user.getId());
        } else {
            return super.loadItemsFromLibrary(folder_id, tag);
        }
    }

    @Override
    protected void savePageResult(boolean isRefresh, long folderId, String tag, HashMap bundles) {
        if ("external_collab".equals(tag)) {
            // Only a refresh with a collaborator writes to the library; every external page then
            // reloads the list from the library.
            if (externalCoactor != null && isRefresh)
                LibraryService.getInstance(baseActivity).saveFolderBundles(folderId, bundles, externalCoactor.enterprise == null ? 0 : externalCoactor.enterprise.id, externalCoactor.user == null ? 0 : externalCoactor.user.getId());
            ArrayList<BaseItem> data = loadItemsFromLibrary(folderId, tag);
            if (data != null)
                loadItems(data, true);
        } else {
            super.savePageResult(isRefresh, folderId, tag, bundles);
        }
    }

    //root文件夹不在此显示
    @Override
    public boolean canShowFolder(FolderItem item) {
        return !PageSwitcher.isRoot(item);
    }

    @Override
    protected Object loadPageItems(long folder_id, String tag, int start, int limit) {
        // Routes through this class's fetchFolderItems, so the external tag yields null here.
        return fetchFolderItems(folder_id, tag, start, limit);
    }

    @Override
    public View createEmptyView() {
        // The collaboration tip is shown only when a folder is set and its id is 0 or less.
        if (folder == null || folder.getId() > 0) {
            return super.createEmptyView();
        } else {
            return Blankpage.createBlankPageWithText(getActivity(), getString(R.string.tips_collab_folder_here));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle extra = getArguments();
        if (extra != null) {
            // The key matches the one CollabExternalFolderPageSwitcher.createFragment writes.
            externalCoactor = (DataTypes.ExternalCoactor) extra.getSerializable("enterprise");
        }
    }
}

/*
 * Lists the folders shared by one external collaborator. At the root (folder id 0) the filter type
 * becomes "external_collab". loadPageBundle then makes one request, keyed by the enterprise and
 * user ids of the ExternalCoactor stored under the "enterprise" argument. loadFolderBundle returns
 * nothing for further pages of that filter. Deeper folders use the base fragment's paged requests.
 */
package com.cybezo.folderlist.dirselector;

import android.os.Bundle;

import com.cybezo.model.DataTypes;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.PageResultBundle;

public class DirectorCollabExternalFolderFragment extends DirectorSelectBaseFragment {

    @Override
    protected DataTypes.FolderItemBundle loadFolderBundle(long folderId, String folderPermission, int pagePosition, int pageSize) {
        // Any further page request for the root external listing yields null. Other filter types
        // page through the base request.
        if ("external_collab".equals(folderPermission)) {
            return null;
        } else {
            return super.loadFolderBundle(folderId, folderPermission, pagePosition, pageSize);
        }
    }

    @Override
    public String getFilterType(long folderId) {
        // For example, folder id 0 gives "external_collab", while id 42 defers to the base filter.
        return folderId == 0 ? "external_collab" : super.getFilterType(folderId);
    }

    @Override
    protected PageResultBundle<DataTypes.FolderItemBundle> loadPageBundle(long folderId, String filterType, int pageSize) {
        if ("external_collab".equals(filterType)) {
            Bundle bundle = getArguments();
            DataTypes.FolderItemBundle folderItemBundle = null;
            if (bundle != null) {
                // The switcher's createFragment puts this value under "enterprise". If the
                // arguments or the coactor are missing, folderItemBundle stays null and the result
                // reports no data.
                DataTypes.ExternalCoactor externalCoactor = (DataTypes.ExternalCoactor) bundle.getSerializable(
                        "enterprise");
                if (externalCoactor != null) {
                    folderItemBundle=NetworkManager.initInstance(baseActivity).getExternalFolderItems(
                            externalCoactor.enterprise != null ? externalCoactor.enterprise.id : 0,
                            externalCoactor.user != null ? externalCoactor.user.getId() : 0,
                            new ExceptionHandleCallBack() {
                                @Override
                                public boolean handleException(NetworkException e) {
                                    // handleNetworkError gets the first chance, and the generic
                                    // handler runs only when it does not consume the error.
                                    if (!handleNetworkError(e)) {
                                        DirectorCollabExternalFolderFragment.this.handleException(e);
                                    }
                                    return false;
                                }
                            });
                }
            }
            // The last flag is false whenever no bundle came back, for example when no coactor was
            // given.
            return new PageResultBundle<>(0, -1, folderItemBundle, folderItemBundle != null);
        } else {
            return super.loadPageBundle(folderId, filterType, pageSize);
        }
    }

    @Override
    protected Object loadPageItems(long folderId, String filterType, int pagePosition, int pageSize) {
        // The call dispatches to this class's loadFolderBundle, so pages of the external root come
        // back null.
        return loadFolderBundle(folderId, filterType, pagePosition, pageSize);
    }
}

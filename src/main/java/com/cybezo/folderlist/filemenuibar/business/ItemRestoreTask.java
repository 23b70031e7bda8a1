/*
 * Restores trashed items by id and reports the outcome as a status string. process calls
 * restoreItems, which asks the NetworkManager to restore the items in place. If that fails because
 * the parent folder is missing or access is denied, restoreItemsToRoot retries with target folder
 * id 0. Any other failure, or a failure of the retry, goes through handleException, which sets the
 * fail status.
 */
package com.cybezo.folderlist.filemenuibar.business;

import android.content.Context;
import android.os.Bundle;

import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.network.NetworkManager;
import com.cybezo.zsyp.R;

public class ItemRestoreTask extends BaseItemBinussesTask {
    public static String successStatus = "success";
    public static String successToRootStatus = "success_to_root";
    public static String failStatus = "fail";

    /**
     * Starts as fail, so a restore that neither succeeds nor reports an error still returns the
     * fail status.
     */
    private String status = "fail";
    private String[] itemIds;

    public ItemRestoreTask(Context context, ItemOperatorCallback callback, String[] itemIds) {
        super(context, callback);
        this.itemIds = itemIds;
    }

    private void restoreItems() {
        NetworkManager mNetworkManager = NetworkManager.initInstance(appContext);
        if (mNetworkManager.restoreFromTrash(itemIds, new ExceptionHandleCallBack() {
            @Override
            public boolean handleException(final NetworkException e) {
                // Parent folder missing or not accessible: restore into the root folder instead
                if (e.getExceptionType().equals(NetExcep.item_parent_missing) || e.getExceptionType().equals(NetExcep.resource_access_denied)) {
                    restoreItemsToRoot();
                    return true;
                }
                // Any other error gets this task's own handling, which sets the fail status.
                return ItemRestoreTask.this.handleException(e);
            }
        }))
            status = successStatus;
    }

    final void restoreItemsToRoot() {
        NetworkManager mNetworkManager = NetworkManager.initInstance(appContext);
        // This task is passed as the error handler here, so a failed retry lands in
        // handleException and does not trigger another retry.
        if (mNetworkManager.restoreFromTrashTo(itemIds, 0L, this))
            status = successToRootStatus;
    }

    @Override
    protected Object process(Bundle bundle) {
        restoreItems();
        return status;
    }

    @Override
    public boolean handleException(NetworkException exception) {
        status = failStatus;
        if (NetExcep.exceed_user_space_limit.equals(exception.getExceptionType()))
            exception.setMessage(appContext.getString(R.string.restore_fail_no_more_free_space));
        return super.handleException(exception);
    }
}

/*
 * Connects an activity to the global upload queue: it holds three listeners supplied by the
 * caller, attaches or detaches them together, and filters queue contents by folder.
 * registerListeners and unregisterListeners work on the same three static registries, so they
 * should be called in pairs. getUploadingItems builds the list a folder view shows, and
 * containsItemInFolder reports whether a batch of queue items touches a given folder.
 */
package com.cybezo.common.eventproxy;

import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.LocalItem;
import com.cybezo.sort.ComparatorLocalItemByDate;
import com.renvanix.upload.OnUploadStateChangedListener;
import com.renvanix.upload.UploadProgressListener;
import com.renvanix.upload.UploadQueueManager;

import java.util.ArrayList;
import java.util.Collections;

public class UploadEventHandleProxy {
    protected BaseActivity activity;
    protected UploadQueueManager.OnQueueAddedListener queueAddedListener;
    protected UploadQueueManager.OnQueueItemRemovedListener queueItemRemovedListener;
    protected OnUploadStateChangedListener stateListener;

    public UploadEventHandleProxy(BaseActivity activity, UploadQueueManager.OnQueueAddedListener queueAddedListener, UploadQueueManager.OnQueueItemRemovedListener queueItemRemovedListener, OnUploadStateChangedListener stateListener) {
        this.activity = activity;
        this.queueAddedListener = queueAddedListener;
        this.queueItemRemovedListener = queueItemRemovedListener;
        this.stateListener = stateListener;
    }

    /**
     * Returns a new list that is never null: items sorted newest first, keeping
     * only those directly in folderId that have not finished uploading. folderId must not be null.
     */
    public ArrayList<LocalItem> getUploadingItems(Long folderId) {
        ArrayList<LocalItem> uploadings = UploadQueueManager.getItemsInFolder(folderId);
        ArrayList<LocalItem> valids = new ArrayList<>();
        if (uploadings != null) {
            // Sorting runs before filtering, so the kept items stay in the comparator's order.
            Collections.sort(uploadings, new ComparatorLocalItemByDate());
            for (LocalItem localItem : uploadings) {
                // Null entries are skipped, and a null parent folder id never matches. Any state
                // other than upload_success, including a null state, keeps the item.
                if (localItem != null) {
                    //只显示当前目录中正在上传的文件
                    if (folderId.equals(localItem.getParent_folder_id()) && !DataTypes.Transport_State.upload_success.name().equals(localItem.getState())) {
                        valids.add(localItem);
                    }
                }

            }
        }
        return valids;
    }

    public void registerListeners() {
        UploadProgressListener.addListener(stateListener);
        UploadQueueManager.addQueueAddedListener(queueAddedListener);
        UploadQueueManager
                .addItemRemovedListener(queueItemRemovedListener);
    }

    /**
     * Stops at the first item whose parent folder equals folderId; for example, folderId 5 with
     * parents [3, 5] returns true at the second item. An empty list returns false.
     */
    public boolean containsItemInFolder(Long folderId, ArrayList<LocalItem> uploads) {
        boolean modified = false;
        for (LocalItem item : uploads) {

            if (folderId.equals(item.getParent_folder_id())) {
                modified = true;
                break;
            }
        }
        return modified;
    }

    /**
     * Removes exactly the three listeners that registerListeners added, from the same registries.
     */
    public void unregisterListeners() {
        UploadProgressListener.removeListener(stateListener);
        UploadQueueManager.removeQueueAddedListener(queueAddedListener);
        UploadQueueManager
                .removeItemRemovedListener(queueItemRemovedListener);
    }
}

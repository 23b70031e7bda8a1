/*
 * Holds the process-wide list of upload items with their states and turns each state change into
 * broadcasts and listener calls. Items enter through addItem or addItems at the front of the list.
 * The uploader takes the oldest waiting item with takeWaitingItem and reports each new state
 * through updateItemState, which sends the matching UploadProgressListener broadcast. When
 * unfinished items remain but none is active, one aggregated error is raised; errorReported holds
 * it to one until an item is added or the queue is cleared. Apart from the private clearQueue, the
 * methods that change items are static synchronized and share the class lock.
 */
package com.renvanix.upload;

import android.content.Context;
import android.content.Intent;

import com.cybezo.model.DataTypes.Transport_State;
import com.cybezo.model.item.LocalItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.ErrorMsg;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.utils.AppDebug;
import com.renvanix.TransportManagerNew;

import java.util.ArrayList;

public class UploadQueueManager {
    private static ArrayList<OnQueueAddedListener> queueAddedListeners = new ArrayList<OnQueueAddedListener>();
    private static ArrayList<OnQueueItemRemovedListener> itemRemovedListeners = new ArrayList<OnQueueItemRemovedListener>();
    private static ArrayList<LocalItem> items = new ArrayList<LocalItem>();
    /**
     * Set once the aggregated error is sent; reset when an item is added or the queue is cleared.
     */
    private static boolean errorReported;

    public interface OnQueueAddedListener {
        void onQueueAdded(ArrayList<LocalItem> items);
    }

    public interface OnQueueItemRemovedListener {
        void onQueueItemRemoved(LocalItem item);
    }

    public static synchronized LocalItem takeWaitingItem() {
        // addItems inserts at index 0, so scanning from the end finds the oldest waiting item
        // first.
        for (int i = items.size() - 1; i >= 0; i--) {
            LocalItem item = items.get(i);
            if (Transport_State.upload_waitting.name().equals(item.getState())) {
                // Marking it ready before returning keeps the next call from handing out the same
                // item.
                item.setState(Transport_State.upload_ready.name());
                return item;
            }
        }
        return null;
    }

    /**
     * Linear search by index; returns the first match, or null when nothing matches or the queue
     * is empty.
     */
    public static LocalItem findItemByIndex(Long index) {
        if (items != null && items.size() > 0)
            for (LocalItem localItem : items) {
                if (localItem.getIndex().equals(index))
                    return localItem;
            }

        return null;
    }

    public static synchronized ArrayList<LocalItem> getItemsInFolder(long directoryId) {
        ArrayList<LocalItem> newItems = new ArrayList<LocalItem>();
        for (LocalItem localItem : items) {
            if (localItem.getFileItem().getParent_folder_id().equals(directoryId))
                newItems.add(localItem);
        }
        // Returns null rather than an empty list when no item belongs to the folder.
        return newItems.size() > 0 ? newItems : null;
    }

    public static synchronized void markAllFaulted(Context context) {
        for (LocalItem item : items) {
            // Successful items are left alone; each changed item goes through updateItemState, so
            // each one sends a fault broadcast.
            if (!Transport_State.upload_success.name().equals(item.getState())) {
                item.setState(Transport_State.upload_fault.name());
                updateItemState(context, item);
            }
        }
    }

    public static synchronized void updateItemState(Context context, LocalItem item) {
        if (item == null)
            return;

        // Holds the class lock, as addItems does, so an item added meanwhile cannot shift the
        // position found here.
        synchronized (items) {
            // Finds an equal item and stores the passed object at that spot; an item not in the
            // queue sends nothing.
            int index = items.indexOf(item);

            if (index >= 0) {
                synchronized (items) {
                    items.set(index, item);
                }

                // Waiting and ready both report as start, so a re-queued faulted item shows as
                // started again.
                if (Transport_State.upload_waitting.name().equals(item.getState()) || Transport_State.upload_ready.name().equals(item.getState()))
                    UploadProgressListener.sendUploadBroadcast(context, UploadProgressListener.actionStart, item);
                else if (Transport_State.uploading.name().equals(item.getState()))
                    UploadProgressListener.sendUploadBroadcast(context, UploadProgressListener.actionUpdate, item);
                else if (Transport_State.upload_fault.name().equals(item.getState())) {
                    UploadProgressListener.sendUploadBroadcast(context, UploadProgressListener.actionFault, item);
                    // Raises the aggregated error if this fault left no active item.
                    reportErrorIfNeeded(context, item);
                } else if (Transport_State.upload_success.name().equals(item.getState())) {
                    reportErrorIfNeeded(context, item);

                    // Unfinished counts every item that has not succeeded, so 0 means all
                    // succeeded and the whole queue is dropped before the removal and success
                    // callbacks run.
                    if (getActiveCount() == 0 && getUnfinishedCount() == 0)
                        clearQueue();
                    notifyItemRemoved(item);
                    UploadProgressListener.sendUploadBroadcast(context, UploadProgressListener.actionSuccess, item);
                }
            }
        }
    }

    public static synchronized void handleUploadException(Context context, LocalItem item, Exception e) {
        // These four network error types stop all transfers and fault every unfinished item; any
        // other exception is broadcast for the given item.
        if (e instanceof NetworkException && ((NetworkException) e).getExceptionType() == NetworkException.NetExcep.exception_know_host || e instanceof NetworkException && ((NetworkException) e).getExceptionType() == NetworkException.NetExcep.exceed_user_space_limit || e instanceof NetworkException && ((NetworkException) e).getExceptionType() == NetworkException.NetExcep.resource_access_denied ||
                e instanceof NetworkException && ((NetworkException) e).getExceptionType() == NetworkException.NetExcep.resource_not_found) {
            TransportManagerNew.stopTasks(context);
            markAllFaulted(context);
        } else if (item != null) {
            // Action is the app's package name plus ".upload.exception", with the item and the
            // exception as extras; nothing is sent when item is null.
            Intent intent = new Intent(context.getPackageName() + ".upload.exception");
            intent.putExtra("LocalContentItem", item);
            intent.putExtra("exception", e);
            context.sendBroadcast(intent);
            AppDebug.debug("UploadQueueManager", " ===============================================>>>>>>>>>>>>> " + e.toString());
        }

    }

    public static synchronized void addItems(Context context, ArrayList<LocalItem> newItems) {
        for (LocalItem item : newItems) {
            // An item not yet queued goes to the front and re-arms the aggregated error.
            if (!items.contains(item)) {
                items.add(0, item);
                errorReported = false;
            } else {
                //如果是失败的item
                LocalItem existItem = findItemByIndex(item.getIndex());
                // A known item is re-queued only when faulted; a duplicate in any other state is
                // left as it is.
                if (existItem != null && Transport_State.upload_fault.name().equals(existItem.getState())) {
                    int index = items.indexOf(item);
                    if (index >= 0) {
                        //失败的item
                        existItem.setState(Transport_State.upload_waitting.name());
                        existItem.setPath(item.getPath());
                        existItem.setParent_folder_id(item.getParent_folder_id());
                        // Progress restarts from zero, and updateItemState then broadcasts start
                        // for the item.
                        existItem.currentCount = 0;

                        updateItemState(context, existItem);
                    }
                }
            }
        }

        // Listeners get the whole argument list, including items that were already queued.
        notifyQueueAdded(newItems);
    }

    public static void notifyItemRemoved(LocalItem item) {
        // Each listener runs in its own try, so one failing listener does not stop the rest.
        for (int j = 0; j < itemRemovedListeners.size(); j++)
            try {
                itemRemovedListeners.get(j).onQueueItemRemoved(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public static void addQueueAddedListener(OnQueueAddedListener addListener) {
        if (!queueAddedListeners.contains(addListener))
            queueAddedListeners.add(addListener);
    }

    public static void addItemRemovedListener(OnQueueItemRemovedListener removedListener) {
        if (!itemRemovedListeners.contains(removedListener))
            itemRemovedListeners.add(removedListener);
    }

    public static void notifyQueueAdded(ArrayList<LocalItem> newItems) {
        // Walks from the end by index, so a listener that removes itself during its callback does
        // not shift the listeners still to be called.
        for (int i = queueAddedListeners.size() - 1; i >= 0; i--)
            queueAddedListeners.get(i).onQueueAdded(newItems);
    }

    public static ArrayList<LocalItem> getQueue() {
        // Returns the live list, not a copy; changes made through it send no broadcasts or
        // listener calls.
        return items;
    }

    public static synchronized void removeItemById(long index) {
        // An unknown index changes nothing; only the log line runs.
        LocalItem item = findItemByIndex(index);
        if (item != null)
            removeItem(item);
        AppDebug.debug("UploadQueueManager", "===========>>>>>> remove localitem " + index);
    }

    public static void removeQueueAddedListener(OnQueueAddedListener addListener) {
        if (queueAddedListeners.contains(addListener))
            queueAddedListeners.remove(addListener);
    }

    public static void removeItemRemovedListener(OnQueueItemRemovedListener removedListener) {
        if (itemRemovedListeners.contains(removedListener))
            itemRemovedListeners.remove(removedListener);
    }

    static boolean reportErrorIfNeeded(Context context, LocalItem item) {
        // Fires when some items are unfinished but none is active, so every remaining one has
        // faulted. Example: 3 items, 2 succeeded and 1 faulted give unfinished 1 and active 0, so
        // the message is formatted with 1 and sent once.
        if (getUnfinishedCount() != 0 && getActiveCount() == 0 && !errorReported) {
            ErrorMsg error_msg = new ErrorMsg(NetExcep.upload_file_has_error);
            // upload_file_has_error is not among the four types checked in handleUploadException,
            // so this goes out as an exception broadcast for the item.
            handleUploadException(context, item, new NetworkException(NetExcep.upload_file_has_error, String.format(error_msg.getMessage(), getUnfinishedCount())));
            errorReported = true;

            return true;
        }

        return false;
    }

    public static boolean containsItem(LocalItem item) {
        return items.contains(item);
    }

    public static synchronized int getUnfinishedCount() {
        int sum = 0;
        for (LocalItem item : items) {
            // Faulted items count as unfinished.
            if (!Transport_State.upload_success.name().equals(item.getState()))
                sum++;
        }

        return sum;
    }

    public static synchronized void addItem(Context context, LocalItem item) {
        ArrayList<LocalItem> newItems = new ArrayList<LocalItem>();
        newItems.add(item);
        addItems(context, newItems);
        // addItems re-arms the flag only for new items; resetting it here also re-arms it when a
        // known item is added again.
        errorReported = false;
    }

    public static synchronized void removeItem(LocalItem item) {
        items.remove(item);
        notifyItemRemoved(item);
        AppDebug.debug("UploadQueueManager", "===========>>>>>> remove localitem " + item.getIndex());
    }

    public static synchronized int getActiveCount() {
        int sum = 0;
        for (LocalItem item : items) {
            // Active means neither succeeded nor faulted, so waiting, ready and uploading items
            // all count.
            if (!Transport_State.upload_success.name().equals(item.getState()) && !Transport_State.upload_fault.name().equals(item.getState()))
                sum++;
        }

        return sum;
    }

    public static synchronized void clearAll() {
        // Unlike clearQueue on its own, this also drops both listener lists.
        UploadQueueManager.clearQueue();

        itemRemovedListeners.clear();
        queueAddedListeners.clear();
    }

    private static void clearQueue() {
        items.clear();
        errorReported = false;
    }
}

/*
 * Keeps a process-wide queue of LocalItems to download and turns their state changes into
 * broadcasts. Items are added at the front and takeNextWaiting() scans from the back, so waiting
 * items are taken in the order they were added. notifyStateChanged() stores an item back in the
 * queue and picks the DownloadProgressListener action from its state. Queue membership is matched
 * through LocalItem.equals, and lookups through the file id or index. All state lives in static
 * fields, so every caller shares one queue and one set of queue listeners.
 */
package com.renvanix.download;

import android.content.Context;

import com.cybezo.model.DataTypes.Transport_State;
import com.cybezo.model.item.LocalItem;
import com.cybezo.utils.AppDebug;

import java.util.ArrayList;

public class DownloadQueueManager {

    /**
     * Newest item first. Entries stay in the queue after success until every entry has succeeded.
     */
    private static ArrayList<LocalItem> queue = new ArrayList<>();
    private static ArrayList<DownloadQueueManager.OnQueueAddedListener> addedListeners = new ArrayList<>();
    private static ArrayList<DownloadQueueManager.OnQueueItemRemovedListener> removedListeners = new ArrayList<>();

    public interface OnQueueAddedListener {
        void onItemsAdded(ArrayList<LocalItem> items);
    }

    public interface OnQueueItemRemovedListener {
        void onItemRemoved(LocalItem item);
    }

    /**
     * Example: adding A then B gives [B, A], and the scan from the end returns A first. The item
     * is only marked download_ready here; notifyStateChanged is what broadcasts startAction for
     * that state. Returns null when nothing is waiting.
     */
    public static LocalItem takeNextWaiting() {
        for (int i = DownloadQueueManager.queue.size() - 1; i >= 0; i--) {
            LocalItem temp = queue.get(i);
            if (Transport_State.download_waitting.name().equals(temp.getState())) {
                temp.setState(Transport_State.download_ready.name());
                return temp;
            }
        }
        return null;
    }

    /**
     * Returns the live list, not a copy.
     */
    public static ArrayList<LocalItem> getQueue() {
        return queue;
    }

    /**
     * Only broadcasts cancelAction for the first matching item; the item keeps its state and stays
     * in the queue.
     */
    public static synchronized void cancelByIndex(Context context, long index) {
        LocalItem info = findByIndex(index);
        if (info != null) {
            DownloadProgressListener.broadcast(context, DownloadProgressListener.cancelAction, info);
        }
    }

    public static synchronized void cancelByFileId(Context context, long fileId) {
        LocalItem info = findByFileId(fileId);
        if (info != null) {
            DownloadProgressListener.broadcast(context, DownloadProgressListener.cancelAction, info);
        }
    }

    public static synchronized void addItem(Context context, LocalItem item) {
        ArrayList<LocalItem> list = new ArrayList<>();
        list.add(item);
        addItems(context, list);
    }

    /**
     * Every item in downloable is passed to the added listeners, including ones that were already
     * queued.
     */
    public static synchronized void addItems(Context context, ArrayList<LocalItem> downloable) {
        for (LocalItem item : downloable) {
            // Duplicate detection relies on LocalItem.equals. An existing item in download_fault
            // state is reset to waiting with zero progress instead of being added again.
            boolean exists = queue.contains(item);
            if (!exists) {
                DownloadQueueManager.queue.add(0, item);
            } else {
                LocalItem t = findByFileId(item.getFile_id());
                // Only an item found by file id and in download_fault is reset; an existing item
                // in any other state is left alone.
                if (t != null && Transport_State.download_fault.name().equals(t.getState())) {
                    int index = queue.indexOf(item);
                    if (index >= 0) {
                        t.setState(Transport_State.download_waitting.name());
                        t.currentCount = 0;
                        // With the state now waiting, notifyStateChanged matches no branch and
                        // sends no broadcast; only the queue entry is replaced.
                        update(context, t);
                    }
                }
            }
        }
        notifyAdded(downloable);
    }

    public static void notifyAdded(ArrayList<LocalItem> items) {
        for (DownloadQueueManager.OnQueueAddedListener l : addedListeners) {
            l.onItemsAdded(items);
        }
    }

    public static void notifyRemoved(LocalItem item) {
        for (DownloadQueueManager.OnQueueItemRemovedListener l : removedListeners) {
            l.onItemRemoved(item);
        }
    }

    public static void addAddedListener(DownloadQueueManager.OnQueueAddedListener l) {
        if (!DownloadQueueManager.addedListeners.contains(l))
            DownloadQueueManager.addedListeners.add(l);
    }

    public static void removeAddedListener(DownloadQueueManager.OnQueueAddedListener l) {
        if (DownloadQueueManager.addedListeners.contains(l))
            DownloadQueueManager.addedListeners.remove(l);
    }

    public static void addRemovedListener(DownloadQueueManager.OnQueueItemRemovedListener l) {
        if (!DownloadQueueManager.removedListeners.contains(l))
            DownloadQueueManager.removedListeners.add(l);
    }

    public static void removeRemovedListener(DownloadQueueManager.OnQueueItemRemovedListener l) {
        if (DownloadQueueManager.removedListeners.contains(l))
            DownloadQueueManager.removedListeners.remove(l);
    }

    public static synchronized void update(Context context, LocalItem item) {
        notifyStateChanged(context, item, false);
    }

    /**
     * Removed listeners are told even when the item was not in the queue.
     */
    public static synchronized void removeItem(LocalItem item) {
        DownloadQueueManager.queue.remove(item);
        notifyRemoved(item);
    }

    public static synchronized void removeByIndex(long index) {
        LocalItem item = findByIndex(index);
        if (item != null)
            removeItem(item);
    }

    public static synchronized void removeByFileId(long fileId) {
        LocalItem item = findByFileId(fileId);
        if (item != null)
            removeItem(item);
    }

    /**
     * True for any queued item that has neither succeeded nor failed, so waiting, ready and
     * generating items all count as active.
     */
    public static synchronized boolean isActive(long fileId) {
        LocalItem item = findByFileId(fileId);
        return item != null && !Transport_State.download_success.name().equals(item.getState()) && !Transport_State.download_fault.name().equals(item.getState());
    }

    /**
     * Unlike isActive, this is false for waiting and ready items.
     */
    public static synchronized boolean isInProgress(long fileId) {
        LocalItem item = findByFileId(fileId);
        return item != null && (Transport_State.downloading.name().equals(item.getState()) || Transport_State.generated.name().equals(item.getState()) || Transport_State.generating.name().equals(item.getState()));
    }

    public static synchronized boolean isWaiting(long fileId) {
        LocalItem item = findByFileId(fileId);
        return item != null && Transport_State.download_waitting.name().equals(item.getState());
    }

    public static synchronized boolean isFailed(long fileId) {
        LocalItem item = findByFileId(fileId);
        return item != null && Transport_State.download_fault.name().equals(item.getState());
    }

    public static boolean contains(LocalItem item) {
        return queue.contains(item);
    }

    /**
     * Returns the first match in queue order, which is the most recently added.
     */
    public static LocalItem findByFileId(long fileId) {
        if (queue != null && queue.size() > 0) {
            for (LocalItem item : queue) {
                if (item.getFile_id().equals(fileId))
                    return item;
            }
        }
        return null;
    }

    public static LocalItem findByIndex(long index) {
        if (queue != null && queue.size() > 0) {
            for (LocalItem item : queue) {
                if (item.getIndex().equals(index))
                    return item;
            }
        }
        return null;
    }

    public static synchronized void notifyStateChanged(Context context, LocalItem item, boolean updateContent) {
        if (item != null) {
            // Replaces the equal entry with this instance, so later lookups see the caller's
            // object. An item that is not in the queue is still broadcast.
            int index = DownloadQueueManager.queue.indexOf(item);
            if (index >= 0) {
                DownloadQueueManager.queue.set(index, item);
            }
            if (Transport_State.download_ready.name().equals(item.getState())) {
                DownloadProgressListener.broadcast(context, DownloadProgressListener.startAction, item);
            } else if (Transport_State.downloading.name().equals(item.getState())) {
                DownloadProgressListener.broadcast(context, DownloadProgressListener.updateAction, item);
            } else if (Transport_State.download_fault.name().equals(item.getState())) {
                // updateContent chooses the update actions, which carry the whole item instead of
                // only its index and id.
                if (updateContent)
                    DownloadProgressListener.broadcast(context, DownloadProgressListener.updateFaultAction, item);
                else
                    DownloadProgressListener.broadcast(context, DownloadProgressListener.faultAction, item);
            } else if (Transport_State.download_success.name().equals(item.getState())) {
                AppDebug.debug("DownloadQueueManager", "======================================>>>>>>>>>> " + "UPDATE SUCCESS " + item.toString());
                if (updateContent)
                    DownloadProgressListener.broadcast(context, DownloadProgressListener.updateSuccessAction, item);
                else
                    DownloadProgressListener.broadcast(context, DownloadProgressListener.successAction, item);
                // Fault items count as unfinished, so the queue is cleared only when every entry
                // has succeeded. Example: [A success, B fault] counts 1, and nothing is removed.
                // Removed listeners are told about the item either way, even though it may stay in
                // the queue.
                if (countUnfinished() == 0)
                    DownloadQueueManager.queue.clear();
                notifyRemoved(item);
            } else if (Transport_State.generated.name().equals(item.getState())) {
                DownloadProgressListener.broadcast(context, DownloadProgressListener.generatedAction, item);
            }
        }
    }

    /**
     * Logs only the exception; context and item are not used.
     */
    public static void logError(Context context, LocalItem item, Exception exception) {
        AppDebug.debug("DownloadQueueManager", " =========================>>>>>>>>　exception " + exception.toString());
    }

    public static int countUnfinished() {
        int i = 0;
        for (LocalItem item : queue) {
            if (!Transport_State.download_success.name().equals(item.getState()))
                i++;
        }
        return i;
    }

    /**
     * Also drops every queue listener, so listeners must register again afterwards.
     */
    public static void clearAll() {
        queue.clear();
        removedListeners.clear();
        addedListeners.clear();
    }
}

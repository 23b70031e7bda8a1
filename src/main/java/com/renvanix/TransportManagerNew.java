/*
 * Queues file uploads and downloads and feeds them to a task executer created with a thread count
 * of 1. The upload and download queue managers hold the waiting items. nextUploadTask and
 * nextDownloadTask each take the next waiting item, wrap it in a task and pass the item back to
 * its queue manager. Every add or resume submits one such task. NextTaskFeeder, the executer's
 * finish listener, then pulls the next upload and the next download after each completion, so the
 * queues drain without further calls. Get the object through getInstance, which also sets the
 * context the tasks need; destroy cancels everything and drops the singleton.
 */
package com.renvanix;

import android.content.Context;
import android.text.TextUtils;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.LocalItem;
import com.cybezo.orm.LibraryService;
import com.cybezo.sort.ComparatorLocalItemByDate;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.taskpoll.TaskExecuter;
import com.cybezo.taskpoll.TaskExecuterFinishListener;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SystemHelper;
import com.renvanix.download.DownloadQueueManager;
import com.renvanix.task.FileOfflineTask;
import com.renvanix.task.UploadFileTask;
import com.renvanix.upload.UploadQueueManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class TransportManagerNew
{
    /**
     * Application context, assigned in getInstance right after construction and handed to every
     * task and every queue update.
     */
    private Context context;
    TaskExecuter taskExecuter;
    /**
     * The single shared manager; destroy sets it to null, so the next getInstance builds a fresh
     * executer.
     */
    private static TransportManagerNew instance;

    /**
     * Sum of unfinished items in both queues; it is static, so it works even when no manager
     * exists.
     */
    public static int getTotalTaskCount()
    {
        return UploadQueueManager.getUnfinishedCount() + DownloadQueueManager.countUnfinished();
    }

    private TransportManagerNew(int threadCount)
    {
        taskExecuter = TaskBuilder.createTaskExecuter(threadCount);
        // The listener is set before anything is submitted, so every finished task triggers a pull
        // from the queues.
        taskExecuter.setFinishListener(new NextTaskFeeder(this));
    }

    /**
     * Returns null when the upload queue has no waiting item; otherwise the taken item is passed
     * back to the queue manager, with the context, once its task exists.
     */
    final UploadFileTask nextUploadTask()
    {
        LocalItem item = UploadQueueManager.takeWaitingItem();
        if (item != null)
        {
            UploadFileTask task = new UploadFileTask(context, item);
            UploadQueueManager.updateItemState(context, item);
            return task;
        }
        return null;
    }

    /**
     * Stored history is sorted by date. Each queued item not already in it, compared by equals, is
     * then inserted at index 0, so queued items come first in reverse queue order: stored [A, B]
     * and queue [C, D] give [D, C, A, B].
     */
    public static ArrayList<LocalItem> getUploadItems(Context context)
    {
        ArrayList<LocalItem> items = new ArrayList<LocalItem>();
        List<LocalItem> storedItems = LibraryService.getInstance(context).getTransmissionHistory();
        Collections.sort(storedItems, new ComparatorLocalItemByDate());
        items.addAll(storedItems);
        List<LocalItem> memoryItems = UploadQueueManager.getQueue();
        for (LocalItem item : memoryItems)
            if (!items.contains(item))
                items.add(0, item);
        return items;
    }

    /**
     * Same merge as getUploadItems, but built from the stored transmission list and the download
     * queue.
     */
    public static ArrayList<LocalItem> getDownloadItems(Context context)
    {
        ArrayList<LocalItem> items = new ArrayList<LocalItem>();
        List<LocalItem> storedItems = LibraryService.getInstance(context).getTransmissionList();
        Collections.sort(storedItems, new ComparatorLocalItemByDate());
        items.addAll(storedItems);
        List<LocalItem> memoryItems = DownloadQueueManager.getQueue();
        for (LocalItem item : memoryItems)
            if (!items.contains(item))
                items.add(0, item);
        return items;
    }

    /**
     * Download counterpart of nextUploadTask: null when nothing waits, otherwise a FileOfflineTask
     * for the taken item.
     */
    final FileOfflineTask nextDownloadTask()
    {
        LocalItem item = DownloadQueueManager.takeNextWaiting();
        if (item != null)
        {
            FileOfflineTask task = new FileOfflineTask(context, item);
            DownloadQueueManager.update(context, item);
            return task;
        }
        return null;
    }

    /**
     * Synchronized so that concurrent first calls create only one manager. The application context
     * is kept rather than the caller's, and later calls ignore their context argument.
     */
    public static synchronized TransportManagerNew getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new TransportManagerNew(1);
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Cancels all executer tasks before dropping the instance, then empties both queues, so a
     * later getInstance starts with nothing pending.
     */
    public static void destroy()
    {
        if (instance != null && instance.taskExecuter != null)
            instance.taskExecuter.cancelAll();
        instance = null;
        UploadQueueManager.clearAll();
        DownloadQueueManager.clearAll();
        System.gc();
    }

    /**
     * Cancels tasks but keeps the manager and the contents of both queues.
     */
    public static void stopTasks(Context context)
    {
        if (instance != null && instance.taskExecuter != null)
            instance.taskExecuter.cancelAll();
    }

    /**
     * If the item is still queued, it is reset to waiting with its progress count at 0, and the
     * next waiting upload is submitted, which need not be this item. Otherwise a new upload is
     * queued from the item's path and parent folder id, with the name taken from the path.
     */
    public void resumeUpload(LocalItem item)
    {
        if (UploadQueueManager.containsItem(item))
        {
            item.setState(DataTypes.Transport_State.upload_waitting.name());
            item.currentCount = 0L;
            UploadQueueManager.updateItemState(context, item);
            taskExecuter.submit(nextUploadTask());
        }
        else
            addUploadTask(item.getPath(), item.getParent_folder_id());
    }

    public void resumeDownload(LocalItem item)
    {
        if (DownloadQueueManager.contains(item))
        {
            // Unlike resumeUpload, no progress count is reset here.
            item.setState(DataTypes.Transport_State.download_waitting.name());
            DownloadQueueManager.update(context, item);
            taskExecuter.submit(nextDownloadTask());
        }
        else
            addDownloadTask(item.getFileItem());

    }

    /**
     * Wraps the file item, queues it and submits the next waiting download, which may be an item
     * queued earlier.
     */
    public synchronized void addDownloadTask(FileItem item)
    {
        LocalItem localItem = new LocalItem(item);
        DownloadQueueManager.addItem(context, localItem);
        taskExecuter.submit(nextDownloadTask());
    }

    /**
     * Cancels every running FileOfflineTask whose item has this index and removes only the first
     * matching waiting task. The download queue manager then cancels and drops that index.
     */
    public synchronized void removeDownloadTaskByIndex(long index)
    {
        List<BaseProcessable> list = taskExecuter.getRunningTasks();
        if (list != null && list.size() > 0)
            for (BaseProcessable task : list)
                if (task instanceof FileOfflineTask)
                {
                    AppDebug.debug("TransportManagerNew", "===================================>>>>>>>> processable " + task.getTaskId());
                    if (((FileOfflineTask) task).getItem().getIndex() == index)
                    {
                        AppDebug.debug("TransportManagerNew", "===================================>>>>>>>> removeDownloadTask " + index);
                        ((FileOfflineTask) task).cancel();
                    }
                }
        LinkedBlockingQueue<BaseProcessable> queue = taskExecuter.getWaitingTasks();
        // The waiting tasks sit in a LinkedBlockingQueue, whose iterator tolerates the remove; the
        // loop stops after the first match.
        for (BaseProcessable task : queue)
        {
            if (task instanceof FileOfflineTask)
            {
                if (((FileOfflineTask) task).getItem().getIndex() == index)
                {
                    queue.remove(task);
                    break;
                }
            }
        }
        DownloadQueueManager.cancelByIndex(context, index);
        DownloadQueueManager.removeByIndex(index);
    }

    /**
     * Same steps as removeDownloadTaskByIndex, matched on file id; file_id must not be null
     * because equals is called on it.
     */
    public synchronized void removeDownloadTaskByFileId(Long file_id)
    {
        List<BaseProcessable> list = taskExecuter.getRunningTasks();
        if (list != null && list.size() > 0)
            for (BaseProcessable task : list)
                if (task instanceof FileOfflineTask)
                {
                    AppDebug.debug("TransportManagerNew", "===================================>>>>>>>> processable " + task.getTaskId());
                    if (file_id.equals(((FileOfflineTask) task).getItem().getFile_id()))
                    {
                        AppDebug.debug("TransportManagerNew", "===================================>>>>>>>> removeDownloadTask " + file_id);
                        ((FileOfflineTask) task).cancel();
                    }
                }
        LinkedBlockingQueue<BaseProcessable> queue = taskExecuter.getWaitingTasks();
        for (BaseProcessable task : queue)
        {
            if (task instanceof FileOfflineTask)
            {
                if (file_id.equals(((FileOfflineTask) task).getItem().getFile_id()))
                {
                    queue.remove(task);
                    break;
                }
            }
        }
        DownloadQueueManager.cancelByFileId(context, file_id);
        DownloadQueueManager.removeByFileId(file_id);
    }

    public synchronized void addUploadTask(String path, long parent_id)
    {
        // A null name makes the three-argument overload derive the name from the path.
        addUploadTask(path, parent_id, null);
    }

    public synchronized void addUploadTask(String path, long parent_id, String fileName)
    {
        // Null or empty names fall back to the file name taken from the path.
        if (TextUtils.isEmpty(fileName))
            fileName = SystemHelper.getFileName(path);
        LocalItem item = new LocalItem(path, parent_id, fileName);
        item.setState(DataTypes.Transport_State.upload_waitting.name());
        UploadQueueManager.addItem(context, item);
        taskExecuter.submit(nextUploadTask());
    }

    public void addUploadTasks(List<String> paths, long parent_id)
    {
        addUploadTasks(paths, parent_id, null);
    }

    /**
     * Locks the caller's paths list, not the manager. A name in nameMap for a path replaces the
     * one derived from it. All items reach the queue in one addItems call, but only one task is
     * submitted; NextTaskFeeder starts the rest as tasks finish. An empty list queues and submits
     * nothing.
     */
    public void addUploadTasks(List<String> paths, long parent_id, HashMap<String, String> nameMap)
    {
        synchronized (paths)
        {
            ArrayList<LocalItem> items = new ArrayList<LocalItem>();
            for (int i = 0; i < paths.size(); i++)
            {
                String path = paths.get(i);
                String realname = SystemHelper.getFileName(path);
                if (nameMap != null && nameMap.containsKey(path))
                    realname = nameMap.get(path);
                LocalItem item = new LocalItem(path, parent_id, realname);
                item.setState(DataTypes.Transport_State.upload_waitting.name());
                items.add(item);
            }
            if (items.size() > 0)
            {
                UploadQueueManager.addItems(context, items);
                taskExecuter.submit(nextUploadTask());
            }
        }
    }

    /**
     * Cancels each running upload with this index and removes the first waiting one along with its
     * queue item. If neither matched, the item is removed from the upload queue by index.
     */
    public void removeUploadTask(long index)
    {
        boolean found = false;
        List<BaseProcessable> list = taskExecuter.getRunningTasks();
        for (BaseProcessable task : list)
        {
            if(task instanceof  UploadFileTask)
            {
                if (index == ((UploadFileTask) task).getItem().getIndex())
                {
                    ((UploadFileTask) task).cancel();
                    found = true;
                }
            }
        }
        LinkedBlockingQueue<BaseProcessable> queue = taskExecuter.getWaitingTasks();
        for(BaseProcessable task : queue)
        {
            if(task instanceof  UploadFileTask)
            {
                if (((UploadFileTask) task).getItem().getIndex() == index)
                {
                    queue.remove(task);
                    UploadQueueManager.removeItem(((UploadFileTask) task).getItem());
                    found = true;
                    break;
                }
            }
        }
        if(!found)
            UploadQueueManager.removeItemById(index);
    }

    /**
     * After each task, asks for one upload and one download, so a single completion can submit two
     * tasks; it returns true when at least one was submitted.
     */
    static class NextTaskFeeder implements TaskExecuterFinishListener {

        final TransportManagerNew manager;

        NextTaskFeeder(TransportManagerNew manager) {
            super();
            this.manager = manager;
        }

        @Override
        public boolean onTaskFinished() {
            boolean done = false;
            UploadFileTask task = manager.nextUploadTask();
            if (task != null) {
                manager.taskExecuter.submit(task);
                done = true;
            }
            FileOfflineTask downloadTask = manager.nextDownloadTask();
            if (downloadTask != null) {
                manager.taskExecuter.submit(downloadTask);
                done = true;
            }
            return done;
        }

        @Override
        public boolean onAllTasksFinished() {
            return false;
        }

    }
}

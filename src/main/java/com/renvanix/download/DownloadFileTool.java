/*
 * Downloads a url into a file under a given folder, optionally through an encrypting stream, and
 * reports progress, success, cancellation or failure to an OnDownloadUpdateListener. download()
 * runs blocking on the calling thread, while cancel() only sets a flag that the copy loop and the
 * final outcome check read. filePath is set by download() and shared with the notify methods. Each
 * notify method deletes or keeps the file as its outcome needs and then calls finished(), so
 * subclasses get one hook per download call.
 */
package com.renvanix.download;

import android.content.Context;

import com.cybezo.conceal.ConcealUtils;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.network.CybezoOkHttpClient;
import com.cybezo.network.NetUtils;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SystemHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public class DownloadFileTool {

    protected OnDownloadUpdateListener listener;
    protected Context context;
    protected String filePath;
    protected String password;
    /**
     * Read only through isCancelled(), which subclasses may override. Nothing here resets it, so
     * once a tool is cancelled, any later download on the same instance is cancelled too.
     */
    protected boolean cancelled = false;

    public DownloadFileTool(Context context, OnDownloadUpdateListener listener) {
        this(context, null, listener);
    }

    public DownloadFileTool(Context context, String password, OnDownloadUpdateListener listener) {
        this.listener = listener;
        // Keeps the application context rather than the one passed in, so a long download does not
        // hold an Activity alive.
        this.context = context.getApplicationContext();
        this.password = password;
    }

    public void setListener(OnDownloadUpdateListener listener) {
        this.listener = listener;
    }

    public synchronized void cancel() {
        cancelled = true;
    }

    protected void notifyProgress(long total, long current) {
        if (listener != null)
            listener.onProgress(total, current);
    }

    protected void notifyError(Exception exception) {
        AppDebug.debug("DownloadFileTool", " ========================================>>>>>>>>>> " + "FAILED EXCEPTION ...");
        // The file at filePath is deleted before the listener hears of the failure, so a partly
        // written file is not left behind.
        if (filePath != null)
            SystemHelper.deletePath(filePath);
        if (listener != null)
            listener.onFailed(exception);
        finished();
    }

    public void download(String urlStr, String outputFile, String fileName) {
        InputStream in = null;
        OutputStream out = null;
        // 0: unfinished, 1: done, 2: failed, 3: cancelled
        int code = 0;
        Exception error = null;
        AppDebug.debug("DownloadFileTool", "saved in " + outputFile);
        File folder = new File(outputFile);
        // mkdirs returns false when the folder already exists, so only a newly created folder is
        // logged.
        if (folder.mkdirs()) {
            AppDebug.debug("DownloadFileTool", String.format("created dir[%s]", outputFile));
        }
        // filePath is set before any step that can fail, so the cancel and error paths can delete
        // the partial file.
        filePath = String.format("%s/%s", outputFile, fileName);
        File file = new File(filePath);
        try {
            // wait while a request for this url is still executing
            while (CybezoOkHttpClient.isCallExecuted(urlStr) && !isCancelled()) {
                Thread.sleep(500);
            }
            // An existing file counts as done: the listener gets onFinished with downloaded false,
            // and nothing is fetched.
            if (SystemHelper.fileExists(filePath)) {
                notifyFinished(false);
                return;
            }
            SystemHelper.prepareFile(file);
        } catch (Exception e) {
            notifyCanceled();
            return;
        }
        try {
            // This return still runs the finally block, where code 0 together with the cancelled
            // flag reports onCanceled.
            if (isCancelled()) {
                return;
            }
            Response response = NetUtils.sendRequest(urlStr, NetworkManager.getToken(), false);
            // Any status other than 200 fails the download, with the response body as the
            // exception message.
            if (response.code() != 200) {
                throw new NetworkException(response.body().string());
            }
            byte[] tempBuffer = new byte[1024];
            int readedLength;
            long length = response.body().contentLength();
            // Checked against the declared content length before any byte is written.
            if (SystemHelper.getAvailableStorageSize() < length) {
                throw new NetworkException(NetworkException.NetExcep.nomore_free_space);
            }
            in = response.body().byteStream();
            // A null or empty password writes plain bytes; any other value uses the stream from
            // ConcealUtils, built from the context, path and password.
            if (password != null && !"".equals(password)) {
                AppDebug.debug("DownloadFileTool", " =============================>>>>>>>>>>>>>>>>> " + "EncryptStream password is set");
                out = ConcealUtils.getEncryptOutputStream(context, filePath, password);
            } else {
                out = new BufferedOutputStream(new FileOutputStream(filePath));
            }
            long currentLength = 0;
            int currentProgress = 0;
            while ((readedLength = in.read(tempBuffer)) != -1) {
                if (isCancelled() || out == null) {
                    code = 3;
                    break;
                }
                out.write(tempBuffer, 0, readedLength);
                currentLength += readedLength;
                // Progress is in whole percent. With length 2048 and 1024-byte reads, the first
                // read gives 50 and the second gives 100. The listener is notified only when the
                // percent rises, and on every chunk once it reaches 100.
                int prog = (int) (currentLength * 100 / length);
                if (prog > currentProgress || prog == 100) {
                    currentProgress = prog;
                    notifyProgress(length, currentLength);
                }
            }
            // Code is still 0 here only when the stream ended without a cancel break; the file
            // cache is then trimmed and the download marked done.
            if (code <= 0) {
                if (out != null) {
                    out.flush();
                }
                CybezoFileCache.trimCache(context);
                code = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
            code = 2;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs on every exit from the download try, whatever the outcome.
            CybezoOkHttpClient.cancelCall(urlStr);
            // Success is checked first, so a cancel requested after the last byte still reports
            // onFinished. An early return with the flag set falls to onCanceled, and failures
            // (code 2) go to notifyError with the caught exception.
            if (code == 1) {
                notifyFinished(true);
            } else if (isCancelled() || code == 3) {
                notifyCanceled();
            } else {
                notifyError(error);
            }
        }
    }

    protected void notifyFinished(boolean downloaded) {
        AppDebug.debug("DownloadFileTool", " ========================================>>>>>>>>>> " + "DOWNLOAD SUCCESS ...");
        if (listener != null)
            listener.onFinished(filePath, downloaded);
        finished();
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    protected void notifyCanceled() {
        AppDebug.debug("DownloadFileTool", " ========================================>>>>>>>>>> CANCELED DELETED ...");
        // Cancelling deletes the file, including one that was only partly written.
        if (filePath != null)
            SystemHelper.deletePath(filePath);
        if (listener != null)
            listener.onCanceled();
        finished();
    }

    /**
     * Called after the listener has heard how a download call ended, whatever the outcome.
     */
    public void finished() {
    }
}

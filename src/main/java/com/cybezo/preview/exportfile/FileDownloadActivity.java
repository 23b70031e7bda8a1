/*
 * Takes a FileItem passed in the launching Intent under "ItemInfo", opens a copy already in the
 * download directory when one is known, and otherwise checks network and free space, asks the user
 * where needed, downloads through the FileDownloadManager singleton and hands the file to another
 * app. onResume registers a connectivity receiver and runs checkAndDownload 100 ms later, and
 * onPause unregisters the receiver. Finished downloads are remembered in a Properties file in the
 * download directory, keyed by file version key, each value an encoded serialized Record, and
 * readRecord, saveRecord and removeRecord each load that file whole. Each dialog is kept in a
 * field so that dismissAllDialogs can close the visible ones before the next is shown.
 */
package com.cybezo.preview.exportfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.cybezo.decoder.utils.FileTypeCheck;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.framework.NoTitleBarBaseActivity;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkException;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.CalUtils;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;
import com.serverconfig.ServiceConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * 接收外部Intent请求 ，通过对话框下载文件并调用外部容器打开
 *
 */
public class FileDownloadActivity extends NoTitleBarBaseActivity {

    //仅允许wifi下载时的提示
    private BaseMessageBox wifiTipDialog;
    //使用移动网络下载大文件时的流量提示
    private BaseMessageBox mobileTipDialog;
    //无网络提示
    BaseMessageBox noNetworkDialog;
    //手机存储空间不足提示
    private BaseMessageBox noSpaceDialog;
    //下载对话框
    FileDownloadDialog downloadDialog;


    /**
     * Set by checkAndDownload from the Intent extra; the receiver's runnable, the download
     * callbacks and the cancel button all read it, so they rely on checkAndDownload having run
     * first.
     */
    FileItem fileItem = null;

    /**
     * Left empty so Back cannot close the screen while a dialog or download is pending; leaving
     * goes through the dialog buttons or the end of the flow.
     */
    @Override
    //屏蔽返回键。
    public void onBackPressed() {
    }

    BaseMessageBox downloadFailedDialog;
    /**
     * Acts only when the connectivity broadcast reports no connection at all. If neither Wi-Fi nor
     * mobile is CONNECTED, checkDownloadRunnable runs 500 ms later. A missing mobile NetworkInfo
     * counts as DISCONNECTED.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    boolean isBreak = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    AppDebug.debug("devuser", "--FileDownloadActivity--broadcastReceiver--isBreak：" + isBreak);
                    if (isBreak) {
                        ConnectivityManager nM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo.State wifi = nM.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                        NetworkInfo gprsInfo = nM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo.State gprs = gprsInfo != null ? gprsInfo.getState() : NetworkInfo.State.DISCONNECTED;
                        if (wifi != null && gprs != null && NetworkInfo.State.CONNECTED != wifi &&    //wifi 未连接
                                NetworkInfo.State.CONNECTED != gprs) {    //移动网络未连接
                            FileDownloadActivity.this.runOnUiThreadDelayed(checkDownloadRunnable, 500);
                        } else if (wifi != null && NetworkInfo.State.CONNECTED == wifi) {    //WiFi已连接
                        }
                    }
                }
            }
        }
    };
    /**
     * Runs only while the screen is started and not finishing. With no item it closes the screen.
     * If a download for this item's URL is running, it is removed from the manager and every
     * dialog gives way to a no-network error whose OK closes the screen. If none is running,
     * nothing is shown.
     */
    Runnable checkDownloadRunnable = new Runnable() {
        @Override
        public void run() {
            if (FileDownloadActivity.this.isStarted() && !FileDownloadActivity.this.isFinishing()) {
                if (fileItem == null) {
                    finishActivity();
                } else {
                    String downloadUrl = getDownloadUrl(fileItem);
                    if (FileDownloadManager.getInstance().isDownloading(downloadUrl)) {
                        FileDownloadManager.getInstance().remove(downloadUrl);
                        dismissAllDialogs();
                        noNetworkDialog = createMessageBox(getString(R.string.tips), getString(R.string.ok), null,
                                MessageBoxFactory.ALERT_TYPE.ERROR,
                                getString(R.string.no_network_available_to_download),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finishActivity();
                                    }
                                });
                        noNetworkDialog.show(getSupportFragmentManager(), "no_network-tips");
                    }
                }
            }
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume, so the receiver is registered only while the
        // screen is resumed.
        unregisterReceiver(connectivityReceiver);
    }

    /*
         * 注册广播接收者，监听是否连接到网络
         */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
        // Runs on every resume, so returning to the screen during a download goes through the
        // isDownloading branch, which shows a new progress dialog and calls download again at
        // once.
        runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                FileDownloadActivity.this.checkAndDownload();
            }
        }, 100);
    }

    //检查本地是否已有下载好的文件，没有则根据网络和存储情况开始下载
    final void checkAndDownload() {
        // Anything other than a FileItem under "ItemInfo" reaches the else branch at the end,
        // which calls plain finish().
        Serializable serializableExtra = getIntent().getSerializableExtra("ItemInfo");
        if (serializableExtra != null && serializableExtra instanceof FileItem) {
            fileItem = (FileItem) serializableExtra;
            // A download already running for this URL skips every check and is resumed without the
            // 200 ms delay.
            if (FileDownloadManager.getInstance().isDownloading(getDownloadUrl(fileItem))) {
                startDownload(true);
            } else {
                String recordFileName = "";
                // First source is the record file. A record whose file is gone from the download
                // directory is removed so the stale entry is not used again.
                Record record = readRecord(fileItem.getFile_version_key());
                boolean needDownload;
                if (record != null) {
                    String recordPath = getCachePath(record.fileName);
                    if (new File(recordPath).exists()) {
                        recordFileName = record.fileName;
                        needDownload = false;
                    } else {
                        removeRecord(fileItem.getFile_version_key());
                        needDownload = true;
                    }
                } else {
                    needDownload = true;
                }
                String localFileName;
                // Second source is the shared file cache, keyed as id + "_" + version key, e.g. id
                // 42 and key "abc" give "42_abc". If it names an existing file in the download
                // directory, that name is opened. Otherwise localFileName takes the record's name,
                // which stays "" when no record matched.
                if (needDownload && (localFileName = CybezoFileCache.getCachedFileName(fileItem.getId() + "_" + fileItem.getFile_version_key())) != null
                        && !localFileName.equals("") && new File(getCachePath(localFileName)).exists()) {
                    needDownload = false;
                } else {
                    localFileName = recordFileName;
                }
                // The checks run in order: network, free space, the Wi-Fi-only setting, then the
                // mobile-data size warning. The first that applies shows its dialog and stops, and
                // only if none applies does the download start directly.
                if (needDownload) {
                    if (!SystemHelper.isNetworkAvailable(this)) {
                        dismissAllDialogs();
                        noNetworkDialog = createMessageBox(getString(R.string.tips), getString(R.string.ok), null,
                                MessageBoxFactory.ALERT_TYPE.ERROR,
                                getString(R.string.no_network_available_to_download),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finishActivity();
                                    }
                                });
                        noNetworkDialog.show(getSupportFragmentManager(), "no_network-tips");
                    } else {
                        long sizeV;
                        // An unknown size counts as 0, so it passes the free-space check and never
                        // reaches the 10 MB warning.
                        if (fileItem.getSize() != null) {
                            sizeV = fileItem.getSize();
                        } else {
                            sizeV = 0L;
                        }
                        if (sizeV > SystemHelper.getAvailableStorageSize()) {
                            dismissAllDialogs();
                            noSpaceDialog = createMessageBox(getString(R.string.tips), getString(R.string.ok), null,
                                    MessageBoxFactory.ALERT_TYPE.ERROR,
                                    getString(R.string.no_more_frees_pace_to_download),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finishActivity();
                                        }
                                    });
                            noSpaceDialog.show(getSupportFragmentManager(), "no_enough_rom-tips");
                        } else if (SystemHelper.isWifiOnlyRestricted(this, sizeV)) {
                            dismissAllDialogs();
                            wifiTipDialog = createMessageBox(getString(R.string.tips), getString(R.string.still_continue),
                                    getString(R.string.cancel), MessageBoxFactory.ALERT_TYPE.INFO,
                                    getString(R.string.download_only_wifi),
                                    continueListener);
                            wifiTipDialog.show(getSupportFragmentManager(), "offline_wifi-tips1");
                        } else if (!SystemHelper.isWifiConnected(this) && sizeV > 10 * 1024 * 1024) {    //未使用wifi，且大于10M时提示
                            dismissAllDialogs();
                            mobileTipDialog = createMessageBox(getString(R.string.tips), getString(R.string.still_continue),
                                    getString(R.string.cancel), MessageBoxFactory.ALERT_TYPE.INFO,
                                    getString(R.string.tips_download_network_cost_mobile_traffic),
                                    continueListener);
                            mobileTipDialog.show(getSupportFragmentManager(), "offline_wifi-tips2");
                        } else {
                            // Calling the listener with a null View reuses its network recheck
                            // before startDownload(false).
                            continueListener.onClick(null);
                        }
                    }
                } else {
                    // needDownload is false only when the record or the cache named an existing
                    // file, and in both cases localFileName holds that name here.
                    openFile(getCachePath(localFileName));
                }
            }
        } else {
            finish();
        }
    }


    /**
     * Shared by the confirm buttons of the Wi-Fi-only and mobile-data dialogs and by the direct
     * path. It checks the network again because the user may answer some time after the first
     * check, then closes the dialogs and starts a delayed download.
     */
    private View.OnClickListener continueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!SystemHelper.isNetworkAvailable(FileDownloadActivity.this)) {
                dismissAllDialogs();
                noNetworkDialog = createMessageBox(getString(R.string.tips), getString(R.string.ok), null,
                        MessageBoxFactory.ALERT_TYPE.ERROR,
                        getString(R.string.no_network_available_to_download),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finishActivity();
                            }
                        });
                noNetworkDialog.show(getSupportFragmentManager(), "no_network-tips");
            } else {
                dismissAllDialogs();
                startDownload(false);
            }
        }
    };

    /**
     * Every box built here gets a cancel action that closes the screen, so declining any of these
     * dialogs ends the activity; okListener decides only what confirming does.
     */
    private BaseMessageBox createMessageBox(String title, String okText, String cancelText,
            MessageBoxFactory.ALERT_TYPE type, String message, View.OnClickListener okListener) {
        return MessageBoxFactory.createAlertBoxFull(title, okText, cancelText, type, message, false, okListener,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishActivity();
                    }
                });
    }

    /**
     * Also the key under which FileDownloadManager tracks, cancels and removes downloads, so every
     * call must build it the same way; e.g. prefix P and id 42 give "P/42".
     */
    private String getDownloadUrl(FileItem item) {
        return ServiceConfig.getDownloadUrlPrefix() + "/" + item.getId();
    }

    //文件名已存在时追加序号
    private String getUniqueFileName(String name, long id) {
        // Keeps only the last path element, so a name like "a/b.txt" becomes "b.txt" and the file
        // lands directly in the download directory.
        name = new File(name).getName();
        // Empty, "." or ".." names fall back to the id, e.g. id 42 gives "42".
        if (name.length() == 0 || ".".equals(name) || "..".equals(name)) {
            name = String.valueOf(id);
        }
        int dotIndex = name.lastIndexOf(".");
        String extension = "";
        // Requiring dotIndex > 0 keeps a leading dot in the name, so ".profile" has no extension,
        // while "a.b.txt" splits into "a.b" and ".txt".
        if (dotIndex > 0) {
            String baseName = name.substring(0, dotIndex);
            extension = name.substring(dotIndex);
            name = baseName;
        }
        String fileName = name + extension;
        int index = 1;
        // Counts up from 1 until a free name is found: with "report.pdf" and "report(1).pdf"
        // present, the result is "report(2).pdf".
        while (SystemHelper.fileExists(getCachePath(fileName))) {
            fileName = name + "(" + index + ")" + extension;
            index++;
        }
        return fileName;
    }

    /**
     * Loads the whole record file, sets the entry for the record's version key to the serialized
     * Record encoded by CalUtils, and writes the file back. Any failure is only printed and leaves
     * the download unrecorded.
     */
    private void saveRecord(Record record) {
        String recordPath = getCachePath(".RECORD_DOWNLOAD_DONT_DELETE_MODIFY.conf");
        try {
            // Creating the file first lets the first load succeed on a new device.
            ensureRecordFile();
            Properties properties = new Properties();
            properties.load(new BufferedInputStream(new FileInputStream(recordPath)));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            new ObjectOutputStream(stream).writeObject(record);
            properties.setProperty(record.fileVersionKey, CalUtils.encodeBytes(stream.toByteArray()));
            properties.store(new FileOutputStream(recordPath), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is built inside runOnUiThread, so download callbacks may call this from any
     * thread. Only a NetworkException of type special_file_format_download_not_allowed gets its
     * own message; any other failure, null included, gets the generic retry text.
     */
    private void handleDownloadError(Exception e) {
        if (isStarted() && !isFinishing()) {
            final StringBuilder message = new StringBuilder();
            if (e != null && e instanceof NetworkException
                    && NetworkException.NetExcep.special_file_format_download_not_allowed.equals(((NetworkException) e)
                    .getExceptionType())) {
                message.append(getString(R.string.exception_special_file_format_download_not_allowed));
            } else {
                message.append(getString(R.string.download_fail_and_retry));
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissAllDialogs();
                    downloadFailedDialog = createMessageBox(getString(R.string.tips), getString(R.string.ok), null,
                            MessageBoxFactory.ALERT_TYPE.ERROR, message.toString(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finishActivity();
                                }
                            });
                    downloadFailedDialog.show(getSupportFragmentManager(), "downloadFailed-tips");
                }
            });
        }
    }

    //调用外部程序打开文件
    private void openFile(final String path) {
        if (isStarted() && !isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissAllDialogs();
                    String mimeType = FileTypeCheck.getMimeType(path);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Other apps get the file through the FileProvider with read permission; a
                    // file:// Uri fails from Android 7.
                    Uri uri = FileProvider.getUriForFile(FileDownloadActivity.this, getPackageName() + ".fileprovider", new File(path));
                    // The read grant travels with the Intent, so the receiving app can open the
                    // content Uri without storage permission.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        intent.setDataAndType(uri, mimeType);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        intent.setDataAndType(uri, "*/*");
                        try {
                            startActivity(intent);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    finishActivity();
                }
            });
        }
    }

    /**
     * Shows a progress dialog built from the launching Intent's extras, so it reads the same
     * "ItemInfo" item. Cancel asks the manager to cancel, and the screen closes in onCanceled.
     * immediately=true calls download at once; false posts it 200 ms later on a Handler for the
     * calling thread.
     */
    private void startDownload(boolean immediately) {
        downloadDialog = new FileDownloadDialog();
        downloadDialog.setArguments(getIntent().getExtras());
        downloadDialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileDownloadManager.getInstance().cancel(getDownloadUrl(fileItem));
            }
        });
        downloadDialog.show(getSupportFragmentManager(), "download_dialog");
        final String downloadDir = CybezoFileCache.getDownloadDir();
        // The name is fixed before the download, so an existing file with the same name gets a
        // "(n)" suffix instead of being overwritten.
        final String fileName = getUniqueFileName(fileItem.getName(), fileItem.getId().longValue());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                FileDownloadManager.getInstance().download(FileDownloadActivity.this, getDownloadUrl(fileItem),
                        downloadDir, fileName, new FileDownloadManager.DownloadListener() {
                            @Override
                            public void onCanceled() {
                                finishActivity();
                            }

                            @Override
                            public void onProgress(final long total, final long current) {
                                // The percentage is computed only for the log; e.g. 3 of 12 bytes
                                // logs 25.
                                AppDebug.debug("PreviewBaseActivity", "downloadfile-- prodress" + 100L * current / total);
                                // Progress is moved to the UI thread before the dialog's views are
                                // touched.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (downloadDialog != null) {
                                            downloadDialog.updateProgress(current, total);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(Exception e) {
                                handleDownloadError(e);
                            }

                            @Override
                            public void onCompleted(String path) {
                                // Only a non-null path to an existing file is recorded and opened;
                                // otherwise this callback does nothing.
                                if (path != null) {
                                    File file = new File(path);
                                    if (file.exists()) {
                                        Record record = new Record();
                                        record.id = fileItem.getId();
                                        record.fileVersionKey = fileItem.getFile_version_key();
                                        record.name = fileItem.getName();
                                        // Only the bare file name is stored; getCachePath rebuilds
                                        // the full path when the record is read.
                                        record.fileName = file.getName();
                                        record.lastModified = file.lastModified();
                                        saveRecord(record);
                                        openFile(path);
                                    }
                                }
                            }
                        });
            }
        };
        if (immediately) {
            runnable.run();
        } else {
            new Handler().postDelayed(runnable, 200L);
        }
    }

    private String getCachePath(String name) {
        // Every name, the record file included, resolves under the download directory from
        // CybezoFileCache.
        return CybezoFileCache.getDownloadDir() + File.separator + name;
    }

    /**
     * Returns null when the key is absent or on any read, decode or cast failure. The version key
     * is set from the lookup key after reading, so the key stored inside the serialized copy is
     * not relied on.
     */
    private Record readRecord(String fileVersionKey) {
        Record record = null;
        try {
            ensureRecordFile();
            Properties properties = new Properties();
            properties.load(new BufferedInputStream(new FileInputStream(getCachePath(".RECORD_DOWNLOAD_DONT_DELETE_MODIFY.conf"))));
            String property = properties.getProperty(fileVersionKey);
            if (property != null) {
                ByteArrayInputStream stream = new ByteArrayInputStream(CalUtils.decodeBytes(property));
                record = (Record) new ObjectInputStream(stream).readObject();
                if (record != null) {
                    record.fileVersionKey = fileVersionKey;
                }
            } else {
                record = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return record;
    }

    /**
     * Same load, change and store cycle as saveRecord; removing an absent key still rewrites the
     * file.
     */
    private void removeRecord(String fileVersionKey) {
        String recordPath = getCachePath(".RECORD_DOWNLOAD_DONT_DELETE_MODIFY.conf");
        try {
            ensureRecordFile();
            Properties properties = new Properties();
            properties.load(new BufferedInputStream(new FileInputStream(recordPath)));
            properties.remove(fileVersionKey);
            properties.store(new FileOutputStream(recordPath), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //下载记录文件不存在时创建
    private void ensureRecordFile() throws IOException {
        // A newly created record file is empty, which Properties loads as no entries. An
        // IOException passes up to the callers, which catch and print it.
        String recordPath = getCachePath(".RECORD_DOWNLOAD_DONT_DELETE_MODIFY.conf");
        File file = new File(recordPath);
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                SystemHelper.createDirs(parentFile);
            }
            file.createNewFile();
        }
    }

    //完成Activity。无动画！
    final void finishActivity() {
        // Runs through runOnUiThread so download callbacks can call it, and dismisses the dialogs
        // before finish().
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissAllDialogs();
                FileDownloadActivity.this.finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Dismisses each dialog field that is currently visible, and only while the screen is started
     * and not finishing. The fields keep their last dialog, so one that is no longer visible is
     * skipped.
     */
    final void dismissAllDialogs() {
        if (isStarted() && !isFinishing()) {
            if (noNetworkDialog != null && noNetworkDialog.isVisible()) {
                noNetworkDialog.dismiss();
            }
            if (noSpaceDialog != null && noSpaceDialog.isVisible()) {
                noSpaceDialog.dismiss();
            }
            if (wifiTipDialog != null && wifiTipDialog.isVisible()) {
                wifiTipDialog.dismiss();
            }
            if (mobileTipDialog != null && mobileTipDialog.isVisible()) {
                mobileTipDialog.dismiss();
            }
            if (downloadDialog != null && downloadDialog.isVisible()) {
                downloadDialog.dismiss();
            }
            if (downloadFailedDialog != null && downloadFailedDialog.isVisible()) {
                downloadFailedDialog.dismiss();
            }
        }
    }

    //已下载文件的记录
    static class Record implements Serializable {
        /**
         * Stored with Java object serialization in the record file, so changing these fields
         * changes the stored form that readRecord must cast back.
         */
        Long id;
        String name;
        String fileVersionKey;
        long lastModified;
        /**
         * Bare name inside the download directory; checkAndDownload tests that this file exists
         * before opening it.
         */
        String fileName;
    }

}

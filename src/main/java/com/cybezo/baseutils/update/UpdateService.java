/*
 * Downloads an app update package into the app's external files directory and shows its progress,
 * failure or completion in one notification with id 100000. onStartCommand reads the
 * UpdateResponse extra, builds the file name and posts the first notification. A worker thread
 * then either reuses a stored file whose MD5 matches or starts the download. Download callbacks
 * only send message codes to the handler, which makes every notification change and ends the
 * process on success or failure. Fields set in onStartCommand are used by every later step, so
 * that method must run first.
 */
package com.cybezo.baseutils.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.cybezo.CybezoApplication;
import com.cybezo.model.UpdateResponse;
import com.cybezo.utils.AppStateManager;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;
import com.renvanix.download.DownloadFileTool;
import com.renvanix.download.OnDownloadUpdateListener;

import java.io.File;

/**
 * 更新下载等服务
 */
public class UpdateService extends Service {
    public static final String TAG = UpdateService.class.getSimpleName();
    /**
     * Set in onStartCommand; the handler fetches it again when it is null, because onDestroy
     * clears it.
     */
    NotificationManager notificationManager = null;
    /**
     * Created once in onStartCommand and reused by every handler case, so icons and settings from
     * earlier updates stay unless a later case overwrites them.
     */
    NotificationCompat.Builder notificationBuilder;
    int progressValue;
    String appName = null;
    String apkFileName = null;
    String downloadDir = null;
    UpdateResponse updateResponse;

    /**
     * From Lollipop the status bar draws small icons as white silhouettes, so a separate drawable
     * is used there.
     */
    final int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon_lollipop : R.drawable.icon;
    }


    /**
     * Returns true only if the target file exists and its MD5 equals new_md5. A null
     * updateResponse or a null hash gives false, so the download runs again.
     */
    final boolean isApkDownloaded() {
        String strPath = String.format("%s/%s", downloadDir, apkFileName);
        File file = new File(strPath);
        if (file.exists()) {
            String md5 = SystemHelper.getFileMd5(file);
            if (updateResponse != null && updateResponse.new_md5.equals(md5)) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("WorldReadableFiles")
    public void downloadApk(String strApkUrl) {
        DownloadFileTool downloadFileTool = new DownloadFileTool(this, new OnDownloadUpdateListener() {
            public void onFailed(Exception e) {
                e.printStackTrace();
                notifyApkDownloadError();
            }

            public void onCanceled() {
                notifyApkDownloadError();
            }

            @SuppressWarnings("deprecation")
            public void onProgress(long total, long current) {
                // The multiply happens in long before the cast, so large byte counts don't
                // overflow. For example, 512 of 2048 bytes gives 51200 / 2048 = 25.
                int nProgress = (int) (current * 100 / total);
                // Code 2 carries the percent boxed as an Integer, which case 2 unboxes for both
                // the text and the bar.
                Message message = new Message();
                message.what = 2;
                message.obj = nProgress;
                handler.sendMessage(message);
            }

            public void onFinished(String path, boolean downloaded) {
                // The download is rechecked against the expected MD5; a missing file or a mismatch
                // is reported as a failure rather than offered for install, and a wrong file is
                // deleted so a retry downloads it again.
                String filePath = String.format("%s/%s", downloadDir, apkFileName);
                if (SystemHelper.getFileMd5(new File(filePath)) == null || !updateResponse.new_md5.equals(SystemHelper.getFileMd5(new File(filePath)))) {
                    new File(filePath).delete();
                    notifyApkDownloadError();
                    return;
                }

                // Code 0 tells the handler to post the install notification.
                handler.sendEmptyMessage(0);
            }
        });
        // Saves to downloadDir/apkFileName, the same path that isApkDownloaded and onFinished
        // check.
        downloadFileTool.download(strApkUrl, downloadDir, apkFileName);
    }

    private void notifyApkDownloadError() {
        handler.sendEmptyMessage(1);
    }

    /**
     * Message codes: 0 means the APK is ready to install, 1 means the download failed, 2 means a
     * progress update. Any other code only ends the update process.
     */
    Handler handler = new Handler() {
        // The Handler is built as a field initialiser, so it uses the looper of the thread that
        // constructs the service, and every notification change happens there.
        @Override
        public void handleMessage(Message msg) {
            // The manager is fetched again here because onDestroy sets it to null.
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(downloadDir, apkFileName);
                    // The installer reads the package through the FileProvider; a file:// Uri is refused
                    // from SDK 24.
                    intent.setDataAndType(FileProvider.getUriForFile(UpdateService.this, getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
                    // Lets the installer that the pending intent opens read the content Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    PendingIntent pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

                    // A full progress bar and auto-cancel are set, so tapping the notification
                    // opens the installer and removes the notification.
                    notificationBuilder
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setLargeIcon(bitmap)
                            .setSmallIcon(getNotificationIcon())
                            .setProgress(100, 100, false)
                            .setContentIntent(pendingIntent)
                            .setContentTitle(apkFileName)
                            .setContentText(getString(R.string.update_download_success_click_install))
                            .setAutoCancel(true);
                    notificationManager.notify(100000, notificationBuilder.build());
                    // The update process is ended on both success and failure so another update
                    // can start later.
                    AppStateManager.killProcess(getApplicationContext(), TAG);
                    break;
                case 1:
                    Intent intentFailClick = new Intent(UpdateService.this, UpdateFaultNotificationClickReceiver.class);
                    intentFailClick.putExtra("updateResponse", updateResponse);
                    // Request code 10 with FLAG_UPDATE_CURRENT replaces the extras of any matching
                    // pending broadcast, so a tap delivers the latest updateResponse.
                    PendingIntent pendingIntentFailClick = PendingIntent.getBroadcast(UpdateService.this, 10, intentFailClick, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    notificationBuilder.setContentTitle(apkFileName)
                            .setContentText(getString(R.string.update_download_failed))
                            .setContentIntent(pendingIntentFailClick)
                            .setAutoCancel(true);
                    notificationManager.notify(100000, notificationBuilder.build());
                    AppStateManager.killProcess(getApplicationContext(), TAG);
                    break;
                case 2:
                    String strProgress = (Integer) msg.obj + "%";
                    // Ongoing, with auto-cancel off, keeps the notification from being swiped away
                    // while the download runs; DEFAULT_LIGHTS avoids a sound on each percent step.
                    notificationBuilder
                            .setContentTitle(getString(R.string.update_going, appName))
                            .setContentText(getString(R.string.update_download_progress, strProgress))
                            .setProgress(100, (Integer) msg.obj, false)
                            .setAutoCancel(false)
                            .setDefaults(Notification.DEFAULT_LIGHTS)
                            .setOngoing(true);

                    notificationManager.notify(100000, notificationBuilder.build());
                    break;
                default:
                    AppStateManager.killProcess(getApplicationContext(), TAG);
                    break;
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the handler fetches a fresh manager if a message arrives after destruction.
        notificationManager = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only a started service; it offers no binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extra is required, because every later line reads updateResponse.
        updateResponse = (UpdateResponse) intent.getSerializableExtra("updateResponse");

        appName = getApplication().getResources().getText(R.string.app_name).toString();
        String versionCodeWithDot = updateResponse.new_version.replace(".", "");
        downloadDir = getExternalFilesDir(null).getAbsolutePath();
        // Example: app name "App" and new_version "2.3.1" give "App-231.apk".
        apkFileName = new StringBuilder(appName).append("-").append(versionCodeWithDot).append(".apk").toString();


        // Without an apk_url, no notification or thread is started, and the method just returns.
        if (updateResponse.apk_url != null) {
            Intent followIntent = new Intent();
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, followIntent, PendingIntent.FLAG_IMMUTABLE);

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(this, CybezoApplication.NOTIFICATION_CHANNEL);


            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
            notificationBuilder.setLargeIcon(bitmap)
                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle(String.format(getString(R.string.update_going), appName))
                    .setContentText(getString(R.string.update_download_progress, 0))
                    .setProgress(100, 0, false)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent);


            notificationManager.notify(100000, notificationBuilder.build());

            // The MD5 check and the download run on a new thread, off the main thread that calls
            // onStartCommand.
            new Thread(new updateRunnable()).start();
        }

        // If the system kills the service, it does not recreate it unless a new start is pending.
        return START_NOT_STICKY;
    }

    class updateRunnable implements Runnable {
        @Override
        public void run() {
            // A matching file already on disk skips the download and goes straight to the install
            // notification.
            if (isApkDownloaded()) {
                handler.sendEmptyMessage(0);
                return;
            }
            downloadApk(updateResponse.apk_url);
        }
    }
}

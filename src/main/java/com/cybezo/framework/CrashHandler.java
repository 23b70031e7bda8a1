/*
 * Installs itself as the process-wide uncaught exception handler and keeps the handler it
 * replaced. If the app is not debuggable, or the throwable is null, it clears the activities,
 * starts the splash screen in a fresh task and exits the process. In debuggable builds it appends
 * a timestamped stack trace to a daily log file and then passes the crash to the previous handler.
 * init must run before any crash, because application and defaultHandler are set only there.
 */
package com.cybezo.framework;

import android.content.Intent;

import com.cybezo.CybezoApplication;
import com.cybezo.SplashPageActivity;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SystemHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler
        implements Thread.UncaughtExceptionHandler {
    /**
     * Created eagerly, so getInstance returns this object unless the field has been set to null.
     */
    public static CrashHandler instance = new CrashHandler();
    private CybezoApplication application;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) instance = new CrashHandler();
        return instance;
    }

    /**
     * Output is a blank-line separator, the time of formatting, and then the trace of the
     * throwable followed by the trace of each cause in turn.
     */
    private String formatException(Throwable throwable) {
        StringBuilder sb = new StringBuilder();

        sb.append("\r\n\r\n");
        sb.append("Exception occured at ");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStamp = dateFormat.format(new Date());
        sb.append(timeStamp).append("\r\n");

        if (throwable != null) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            try {
                throwable.printStackTrace(printWriter);

                Throwable cause = throwable.getCause();
                while (cause != null) {
                    cause.printStackTrace(printWriter);
                    cause = cause.getCause();
                }
                sb.append(stringWriter.toString());

            } finally {
                try {
                    if (stringWriter != null) stringWriter.close();
                    if (printWriter != null) printWriter.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    private void writeLog(String message) {

        FileWriter fileWriter = null;
        BufferedWriter writer = null;
        try {

            String cacheDir = CybezoFileCache.getLogDir();
            // The name holds the current day in yyyyMMdd form, so crashes on the same day share
            // one file.
            String fileName = "crash-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log";
            File file = new File(cacheDir + File.separator + fileName);
            if (!file.exists()) {

                // If the file cannot be created, the crash text is dropped and only an error is
                // logged.
                if (!file.createNewFile()) {
                    AppDebug.error("CrashHandler", "文件创建失败，可能是没有存储卡", null);
                    return;
                }
            }
            // Opened in append mode so that earlier crashes of the same day are kept.
            fileWriter = new FileWriter(file, true);
            writer = new BufferedWriter(fileWriter);
            writer.write(message, 0, (message.length() - 1));
            writer.flush();

        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            try {
                if (fileWriter != null) fileWriter.close();
                if (writer != null) writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void restartApp() {

        if (application != null) application.finishActivities();
        Intent intent = new Intent(application, SplashPageActivity.class);
        // NEW_TASK is needed to start an activity from an application context, and CLEAR_TASK
        // makes the splash screen begin a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        application.startActivity(intent);
        // The process ends right after the restart is requested, so the crashed state does not go
        // on running.
        System.exit(0);
    }

    public void init(CybezoApplication application) {

        this.application = application;
        // Kept so that debuggable builds can still hand crashes on to the previous handler after
        // logging them.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        AppDebug.info("CrashHandler", " =============================>>>>>> throwable " + throwable);
        throwable.printStackTrace();
        // A null throwable takes the restart path even in debuggable builds.
        if (!SystemHelper.isDebuggable(application) || throwable == null) {

            restartApp();
        } else {

            writeLog(formatException(throwable));
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}

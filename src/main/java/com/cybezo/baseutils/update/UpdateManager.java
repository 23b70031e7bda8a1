/*
 * Process-wide singleton that drives update checks, the version-too-low prompt and device-token
 * registration. Callers register CybezoUpdateListener objects, then one UpdateProcesser task
 * queries the server and calls every listener. Each listener removes itself and, when it wants UI,
 * sends a message to handler. Registration and force-update checks share one RegistClientID
 * thread. context, messageBox, handler and listeners are package fields that the helper classes
 * read directly.
 */
package com.cybezo.baseutils.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.UpdateResponse;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.AppStateManager;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

public class UpdateManager {
    Context context;
    BaseMessageBox messageBox;
    Handler handler = new UpdateManagerHandler(this);
    ArrayList<CybezoUpdateListener> listeners = new ArrayList();
    private UpdateProcesser updateProcesser = new UpdateProcesser(this);
    private static UpdateManager instance;
    private CybezoUpdateListener defaultListener = new DefaultUpdateListener(this);
    private RegistClientID registClientIdThread;

    private UpdateManager() {
    }

    public static UpdateManager getInstance(Context context) {
        // Only the first caller's context matters, and the application context is stored rather
        // than the caller itself.
        if (instance == null) {
            instance = new UpdateManager();
            instance.context = context.getApplicationContext();
        }

        return instance;
    }

    public static void startUpdateService(Context context, UpdateResponse response) {
        // Skips the start when a process with UpdateService.TAG is already running.
        if (!AppStateManager.isProcessRunning(context, UpdateService.TAG)) {
            Intent intent = new Intent(context, UpdateService.class);
            intent.putExtra("updateResponse", response);
            context.startService(intent);
        }
    }

    void postForceUpdateCheck(BaseActivity baseActivity, boolean notForced) {
        // Nothing is posted for a null or finishing activity.
        if (baseActivity != null && !baseActivity.isFinishing())
            handler.post(new ForceUpdateCheckRunnable(this, baseActivity, notForced));
    }

    /**
     * 检查是否有新版本 默认监听
     */
    public void checkUpdate() {
        AppDebug.debug("UpdateManager", " ====================>>>> 检查友盟版本更新");
        // Without network the check is skipped, but the first-login flag is still cleared.
        if (SystemHelper.isNetworkAvailable(context))
            checkUpdateWithListener(new CheckUpdateListener(this));
        SettingProvider.setFirstLogin(this.context, false);
    }

    /**
     * 增加监听
     */
    public void addListener(CybezoUpdateListener listener) {
        // Duplicates are ignored, so a listener is called once per result even if added twice.
        if (listeners.contains(listener))
            return;
        listeners.add(listener);
    }

    /**
     * 提示版本过低
     */
    public void showVersionTooLowDialog(BaseActivity activity) {

        // No second box is created while one is visible, and the one created is made
        // non-cancelable.
        if ((messageBox == null) || (!messageBox.isVisible())) {
            messageBox = MessageBoxFactory.createAlertBoxWithListener(context.getString(R.string.version_too_low), context.getString(R.string.update), MessageBoxFactory.ALERT_TYPE.ERROR, this.context.getString(R.string.update_api_version_to_low), new ShowVersionTooLowClickListener(this));
            messageBox.setCancelable(false);
            this.messageBox.show(activity.getSupportFragmentManager(), "confirm");
        }
    }


    public void checkForceUpdate(BaseActivity activity, CheckForceUpdateListener listener) {
        AppDebug.debug("UpdateManager", " ================================>>>>>>>>>>>>>>> checkNeedForceUpdate ");
        // A live registration thread is reused. A new RegistClientID is built only when none
        // exists or the last one ended, so a call made while one runs does not use its activity
        // and listener.
        if (this.registClientIdThread == null || !this.registClientIdThread.isAlive())
            this.registClientIdThread = new RegistClientID(this, activity, true, listener);

        // The thread here is either fresh or already running, so start is never called twice on
        // one thread.
        if (!this.registClientIdThread.isAlive())
            this.registClientIdThread.start();
    }


    public void removeListener(CybezoUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * 注册设备推送通知DeviceToken
     */
    public void registerDeviceToken(BaseActivity activity) {
        AppDebug.debug("UpdateManager", " ================================>>>>>>>>>>>>>>> registerDeviceToken ");
        // Same reuse rule as checkForceUpdate, using the shorter RegistClientID constructor.
        if (this.registClientIdThread == null || !this.registClientIdThread.isAlive())
            this.registClientIdThread = new RegistClientID(this, activity);
        if (!this.registClientIdThread.isAlive())
            this.registClientIdThread.start();
    }

    /**
     * 检查是否有新版本 自定义监听
     */
    public void checkUpdateWithListener(CybezoUpdateListener listener) {
        // A null listener falls back to defaultListener.
        if (listener != null)
            addListener(listener);
        else
            addListener(defaultListener);
        // The same UpdateProcesser instance is started on each call, and every registered listener
        // receives its result.
        TaskBuilder.getInstance().startTask(updateProcesser);
    }
}

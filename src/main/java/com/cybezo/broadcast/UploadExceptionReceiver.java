/*
 * Turns a broadcast about a failed upload into user feedback. If the "exception" extra is a
 * NetworkException, authentication and enterprise-expiry errors log the user out, an expired token
 * does nothing, and other types show a toast or alert with a localized or server message. Any
 * other extra, including a missing one, leads instead to a check of the "LocalContentItem" source
 * file and of network access.
 */
package com.cybezo.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybezo.CybezoApplication;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.ToastType;
import com.cybezo.model.item.LocalItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

/**
 * 上传异常接收器
 */
public class UploadExceptionReceiver extends BroadcastReceiver {
    /**
     * Senders must use this action, built from the configured package name, to reach this
     * receiver.
     */
    public static final String UPLOAD_EXCEPTION_ACTION = CybezoConfiguration.packageName + ".upload.exception";


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A missing extra gives null, which fails the instanceof test and falls through to the
            // local-file branch.
            Exception e = (Exception) intent.getSerializableExtra("exception");

            AppDebug.error("UploadExceptionReceiver", " ==============================>>>>>>>> onReceive EXCEPTION " + e, null);

            if (e instanceof NetworkException) {
                NetworkException exception = (NetworkException) e;


                // The application may be null, in which case neither logout branch does anything.
                CybezoApplication application = CybezoApplication.getInstance();

                //认证失败
                if (exception.getExceptionType() == NetExcep.authentication_failed) {
                    if (application != null) {

                        // Demo users get the demo-specific failure type, so logout can report it
                        // differently.
                        if (SettingProvider.getContact(context).isIs_demo_user()) {
                            exception = new NetworkException(NetExcep.demo_aentication_failed);
                        }
                        application.logout(exception);

                    }

                }
                //您的企业已到期
                else if (exception.getExceptionType() == NetExcep.enterprise_expired) {
                    if (application != null) {
                        application.logout(exception);
                    }
                }
                //认证token过期
                else if (exception.getExceptionType() == NetExcep.auth_token_expired) {

                } else {
                    // Read before any setMessage call; only the last else-if uses it, so a null or
                    // empty server message shows nothing.
                    String message = exception.getMessage();

                    //父文件夹不存在
                    if (exception.getExceptionType() == NetExcep.resource_not_found) {
                        exception.setMessage(context.getString(R.string.upload_exception_folder_not_exist));
                        MessageBoxFactory.showToastOfType(context, exception.getMessage(), ToastType.error);
                    }

                    // 用户没有帐号或者父文件夹没有权限.
                    else if (exception.getExceptionType() == NetExcep.resource_access_denied) {
                        exception.setMessage(context.getString(R.string.upload_exception_permission_denied));
                        MessageBoxFactory.showToastOfType(context, exception.getMessage(), ToastType.error);
                    }

                    // 上传有一些异常
                    else if (exception.getExceptionType() == NetExcep.upload_file_has_error) {
                        // This type shows a system alert with the server's own message instead of
                        // a toast.
                        MessageBoxFactory.showSystemAlert(context, context.getString(R.string.tips), exception.getMessage());
                    } else if (message != null && !"".equals(message)) {
                        MessageBoxFactory.showToastOfType(context, message, ToastType.error);
                    }
                }

            } else {
                // The cast and getPath assume the extra is present; if it is absent, the exception
                // is caught and printed below.
                LocalItem localContentItem = (LocalItem) intent.getSerializableExtra("LocalContentItem");
                if (!SystemHelper.fileExists(localContentItem.getPath())) {
                    MessageBoxFactory.showToastOfType(context, context.getString(R.string.upload_exception_original_not_exist), ToastType.error);
                } else if (!SystemHelper.isNetworkAvailable(context)) {
                    MessageBoxFactory.showToastOfType(context, context.getString(R.string.exception_exception_know_host), ToastType.error);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}

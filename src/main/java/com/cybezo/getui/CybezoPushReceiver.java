/*
 * Receives push-SDK broadcasts and turns them into app behaviour. A payload is parsed as JSON and
 * routed by notification_type to a registration prompt, a contact-invite notification or a
 * Message. A Message for a logged-in user is first broadcast inside the app. It then becomes a
 * system notification when the app is in the background or the screen is off, and otherwise an
 * in-app popup or an added-comment broadcast. System notifications take ids from a persisted
 * counter and are posted through NotifyCationSender, which remembers each id against its message
 * id so NotifyDeleteBroadcast can cancel them later.
 */
package com.cybezo.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cybezo.CybezoApplication;
import com.cybezo.CybezoRedirector;
import com.cybezo.collab.CollabInfoNewActivity;
import com.cybezo.comments.FileCommentMessageActivity;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.contacts.admin.ContactManagerDetail;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.model.Contact;
import com.cybezo.model.Message;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.network.NetworkManager;
import com.cybezo.review.ReviewDetailNewActivity;
import com.cybezo.share.ShareInfoActivity;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.AppStateManager;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import org.json.JSONObject;

public class CybezoPushReceiver extends BroadcastReceiver {

    /**
     * Chooses the small icon: API 21 (Lollipop) and later get R.drawable.icon_lollipop, earlier
     * releases R.drawable.icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon_lollipop : R.drawable.icon;
    }

    /**
     * Returns the next id from a counter stored through SettingProvider, so ids keep advancing
     * across receiver instances and restarts; it wraps within 1 to 999, e.g. a stored 999 becomes
     * 1000 and is reset to 1, after which old ids are reused.
     */
    private int nextNotificationId(Context context) {
        int num = SettingProvider.getNotificationNum(context);
        num = num + 1;
        if (num == 1000) {
            num = 1;
        }
        SettingProvider.setNotificationNum(context, num);
        return num;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Any exception, including the NullPointerException from an intent without extras, is
        // caught and printed, so a malformed broadcast only logs a stack trace.
        try {
            Bundle bundle = intent.getExtras();
            Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
            // The integer under "action" selects the case; codes other than 10001, 10002 and 10006
            // fall to default and are ignored.
            switch (bundle.getInt("action")) {
                case 10001:
                    // 获取透传数据
                    byte[] payload = bundle.getByteArray("payload");
                    if (payload != null) {
                        // The bytes are decoded with the platform default charset, then parsed and
                        // routed by handleMessageJson before the payload is logged.
                        String data = new String(payload);
                        handleMessageJson(context, data);
                        Log.d("GetuiSdkDemo", "Got Payload:" + data);
                    }
                    break;
                // 10002 carries the client id, and it is handed to
                // CybezoApplication.setPushClientId as it is.
                case 10002:
                    // 获取ClientID(CID)
                    String cid = bundle.getString("clientid");
                    CybezoApplication.setPushClientId(cid);

                    break;
                // 10006 only logs its fields; nothing else reads them.
                case 10006:
                    String appid = bundle.getString("appid");
                    String taskid = bundle.getString("taskid");
                    String actionid = bundle.getString("actionid");
                    String result = bundle.getString("result");
                    long timestamp = bundle.getLong("timestamp");

                    Log.d("GetuiSdkDemo", "appid = " + appid);
                    Log.d("GetuiSdkDemo", "taskid = " + taskid);
                    Log.d("GetuiSdkDemo", "actionid = " + actionid);
                    Log.d("GetuiSdkDemo", "result = " + result);
                    Log.d("GetuiSdkDemo", "timestamp = " + timestamp);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 收到Message后，发送本地通知
     *
     * @param context
     * @param message
     */
    private void dispatchMessage(final Context context, Message message) {
        // A null message, e.g. one Message.createMessage could not build, is dropped before any
        // broadcast.
        if (message == null) {
            return;
        }
        // Each non-null message is broadcast before any display decision, so in-app listeners
        // learn of it even when a system notification follows.
        CybezoRedirector.broadcastMessageAdded(context, message);

        // Background or screen off takes the system-notification path and returns.
        if (AppStateManager.isAppInBackground(context) || !SystemHelper.isScreenOn(context)) {
            showMessageNotification(context, message);
            return;
        }
        // Reached only when the app was in the foreground with the screen on at the check above;
        // an activity reported as ignored gets a broadcast instead of a popup, and with
        // popupMessageEnabled false nothing is shown at all.
        if (SystemHelper.isScreenOn(context)) {
            if (MessageBoxFactory.isInIgnoredActivity(context)) {
                MessageBoxFactory.broadcastCommentAdded(context, message);
            } else if (!AppStateManager.isAppInBackground(context) && CybezoConfiguration.popupMessageEnabled) {
                MessageBoxFactory.showNewMessageNotification(context, message);
            }
        }
    }

    /**
     * Posts a notification that opens ContactManagerDetail for the serialized contact; the counter
     * id is used only as the PendingIntent request code, while the posted id is the contact id
     * cast to int, so a later invite from the same contact replaces the earlier notification.
     */
    public void showInviteNotification(final Context context, Contact contact, String message) {
        int notificationId = nextNotificationId(context);

        Resources resources = context.getResources();

        Bundle bundle = new Bundle();
        bundle.putSerializable("contact", contact);
        Intent intent = new Intent(context, ContactManagerDetail.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
        String appName = resources.getString(R.string.app_name);

        Bitmap largeIcon = BitmapFactory.decodeResource(resources, R.drawable.icon);
        // The ticker joins the app name with push_str_inviter_added formatted with the contact
        // name, and the body is the message_content text from the push.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CybezoApplication.NOTIFICATION_CHANNEL)
                .setLargeIcon(largeIcon)
                .setSmallIcon(getNotificationIcon())
                .setTicker(appName + resources.getString(R.string.push_str_inviter_added, contact.getName()))
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentText(message)
                .setContentTitle(appName)
                .setNumber(1)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify((int) contact.getId(), builder.build());
    }

    /**
     * 根据消息类型发送本地通知
     */
    synchronized void showMessageNotification(Context context, Message message) {
        // Maps the message type to the activity to open and a ticker text; MessageType.valueOf
        // throws on a type name with no enum constant, and the catch below then swallows it so
        // nothing is posted.
        try {
            Class clazz = null;
            String content = "";
            String appName = context.getResources().getString(R.string.app_name);
            switch (MessageType.valueOf(message.getType())) {
                case review:
                    clazz = ReviewDetailNewActivity.class;
                    content = appName + context.getResources().getString(R.string.push_str_receive_review_msg);
                    break;
                case comment:
                    clazz = FileCommentMessageActivity.class;
                    content = appName + context.getResources().getString(R.string.push_str_receive_comment_msg);
                    break;
                case share_link:
                    clazz = ShareInfoActivity.class;
                    content = appName + context.getResources().getString(R.string.push_str_receive_share_msg);
                    break;
                case collab:
                    clazz = CollabInfoNewActivity.class;
                    content = appName + context.getResources().getString(R.string.push_str_receive_collab_msg);
                    break;
            }
            // The id is taken before building so the same number serves as notification id and as
            // both PendingIntent request codes; distinct codes keep each notification's
            // PendingIntent separate, because with FLAG_UPDATE_CURRENT an equal intent under a
            // shared code would have its message extra overwritten.
            int notificationId = nextNotificationId(context);
            Bundle bundle = new Bundle();
            bundle.putSerializable("message", message);

            Intent intent = new Intent(context, clazz);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The delete intent carries the message so NotifyDeleteBroadcast can cancel every
            // notification tied to its id when this one is dismissed.
            Intent dismissIntent = new Intent(NotifyDeleteBroadcast.DISMISSED_ACTION);
            dismissIntent.setClass(context, NotifyDeleteBroadcast.class);
            dismissIntent.putExtra("message", message);
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
            android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CybezoApplication.NOTIFICATION_CHANNEL)
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(getNotificationIcon())
                    .setTicker(content).setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentText(message.getMessage_content())
                    .setContentTitle(context.getResources().getString(R.string.app_name)).setNumber(1)
                    .setContentIntent(pendingIntent).setAutoCancel(true).setDeleteIntent(PendingIntent.getBroadcast(context, notificationId, dismissIntent, PendingIntent.FLAG_IMMUTABLE));
            AppDebug.info("CybezoPushReceiver", " ===================================>>>>>>>> recv message id " + message.getId());
            // Posting through NotifyCationSender instead of NotificationManager records the
            // id-to-message pair that later cancellation depends on.
            NotifyCationSender.sendNotification(context, notificationId, message.getId(), builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the push payload; a missing notification_type leaves the type empty, which falls
     * through to the Message branch.
     */
    void handleMessageJson(Context context, String messageJson) {
        AppDebug.info("CybezoPushReceiver", " ===================================>>>>>>>> handleMessage json \n" + messageJson);
        try {
            JSONObject jsonObject = new JSONObject(messageJson);
            String notificationType = "";
            if (jsonObject.has("notification_type")) {
                notificationType = jsonObject.getString("notification_type");
            }
            if ("register_guide".equals(notificationType)) {
                // The registration prompt appears only while the app is in the foreground and
                // popups are enabled; otherwise the push is dropped.
                if (AppStateManager.isAppInBackground(context) || !CybezoConfiguration.popupMessageEnabled) {
                    return;
                }
                CybezoRedirector.startDemoRegisterDialog(context);
            } else if ("mobile_join".equals(notificationType)) {
                // getString throws when message_content is absent, ending handling in the catch;
                // the whole payload is then mapped onto Contact by fastjson.
                String content = jsonObject.getString("message_content");
                Contact contact = JSON.parseObject(messageJson, Contact.class);
                showInviteNotification(context, contact, content);
            } else {
                Message message = Message.createMessage(jsonObject);
                // Messages are dropped unless NetworkManager reports a logged-in session.
                if (NetworkManager.initInstance(context).isLoggedIn(context)) {
                    dispatchMessage(context, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

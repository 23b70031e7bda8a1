/*
 * Sets up the app process when it starts: it creates the notification channel, initializes shared
 * services and settings, registers receivers for upload failures and transfer progress, and builds
 * a table of localized messages for network error codes. A static singleton, set in onCreate
 * before any service starts, lets other code reach the app; the list of open screens is filled
 * through addActivity and removeActivity. Logout wipes local data and the session, opens the login
 * screen in a fresh task and finishes every tracked screen. refreshLocale rebuilds the
 * locale-dependent strings when the saved locale changes, and initPushSdk starts the push SDK at
 * most once.
 */
package com.cybezo;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.webkit.WebView;

import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.broadcast.UploadExceptionReceiver;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.extension.ExtersionHostoryProvider;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.CrashHandler;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.model.Folder;
import com.cybezo.model.item.LocalItem;
import com.cybezo.network.CybezoOkHttpClient;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.security.lock.LockManager;
import com.cybezo.utils.AppStateManager;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;
import com.igexin.sdk.PushManager;
import com.renvanix.download.DownloadProgressListener;
import com.renvanix.upload.UploadProgressListener;
import com.serverconfig.ServiceConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CybezoApplication extends Application {
    /**
     * The one notification channel (from SDK 26 on a notification is shown only through one).
     */
    public static final String NOTIFICATION_CHANNEL = "cybezo";
    /**
     * Set in onCreate and cleared in onTerminate, so getInstance returns null before the app is
     * created or after it terminates.
     */
    private static CybezoApplication instance;

    /**
     * Screens registered through addActivity and dropped through removeActivity; finishActivities
     * walks this list during logout.
     */
    private List<BaseActivity> activities = new LinkedList<>();

    public static CybezoApplication getInstance() {
        return instance;
    }

    static {
        // Runs once when the class loads, which is before any activity inflates a layout, so
        // vector drawables referenced from resources work through the compat delegate from the
        // first screen on.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The client id lives in a static field of CybezoConfiguration, so it lasts as long as the
     * process and is not saved by this class.
     */
    public static void setPushClientId(String pushClientId) {
        CybezoConfiguration.pushClientId = pushClientId;
    }

    public static String getPushClientId() {
        return CybezoConfiguration.pushClientId;
    }

    /**
     * Called only from onCreate. The order matters: SettingProvider.initConfig runs before
     * anything reads settings (locale, cache dir), and LibraryService is set up before it is asked
     * for the transmission count further down.
     */
    private void initServices() {
        AppStateManager.init(new AppStateManager.Builder(this).setMainActivityClass(MainActivity.class));
        LockManager.getInstance().init(this);

        SettingProvider.initConfig(this);
        // Cached so that refreshLocale can later tell whether the saved locale has changed.
        locale = SettingProvider.getLocale(this);
        // The root folder title comes from a localized string, so refreshLocale sets it again
        // after a language change.
        Folder.ROOT_FOLDER_NAME = getString(R.string.menu_all_folder);
        // Fall back to the default cache directory unless one was saved before
        if (!SettingProvider.hasKey(getApplicationContext(), "CacheDir")) {
            SettingProvider.setCacheDir(getApplicationContext(), CybezoConfiguration.CYBEZO_CACHE_ROOT);
        } else {
            // Reads the saved directory back and sets it again, so both branches end with exactly
            // one setCacheDir call.
            SettingProvider.setCacheDir(getApplicationContext(), SettingProvider.getCacheDir(this));
        }
        ServiceConfig.init(this, ModuleConfig.serviceKey, ModuleConfig.serviceKey, ModuleConfig.serviceMode);
        ImageLoaderHelper.getInstance(this).initImageLoader(this);
        LibraryService.getInstance(this);
        MobclickAgent.c(this);
        CrashHandler.getInstance().init(this);
        // Upload failures are broadcast to the whole app; this receiver turns them into messages or a
        // logout. The action is named after the package, so it is registered after initConfig.
        IntentFilter uploadFilter = new IntentFilter(UploadExceptionReceiver.UPLOAD_EXCEPTION_ACTION);
        // Registered through SystemHelper with the application as context, so the receiver stays
        // active for the whole process and not for one screen.
        SystemHelper.registerAppReceiver(this, new UploadExceptionReceiver(), uploadFilter);
        // Transfer progress is broadcast too; one receiver each hands it to the listeners of the
        // screens that show it.
        IntentFilter uploadProgressFilter = new IntentFilter();
        for (String action : new String[]{UploadProgressListener.actionStart, UploadProgressListener.actionUpdate,
                UploadProgressListener.actionSuccess, UploadProgressListener.actionCancel, UploadProgressListener.actionFault})
            uploadProgressFilter.addAction(action);
        IntentFilter downloadProgressFilter = new IntentFilter();
        for (String action : new String[]{DownloadProgressListener.startAction, DownloadProgressListener.generatedAction,
                DownloadProgressListener.generatedFaultAction, DownloadProgressListener.updateAction, DownloadProgressListener.successAction,
                DownloadProgressListener.cancelAction, DownloadProgressListener.faultAction, DownloadProgressListener.updateSuccessAction,
                DownloadProgressListener.updateFaultAction})
            downloadProgressFilter.addAction(action);
        // One listener instance per direction receives every start, update, success, cancel and
        // fault action listed in its filter.
        SystemHelper.registerAppReceiver(this, new UploadProgressListener(), uploadProgressFilter);
        SystemHelper.registerAppReceiver(this, new DownloadProgressListener(), downloadProgressFilter);
        // Starts one past the number of stored transmissions; for example, 5 stored rows give 6.
        // The 1L makes the sum a long before it is stored.
        LocalItem.CURRENT_INDEX = LibraryService.getInstance(this).getTransmissionCount() + 1L;
        // Builds the error messages from the resources of the current locale; refreshLocale calls
        // this again when the locale changes.
        initExceptionMessages(this.getResources());
        // setWebContentsDebuggingEnabled exists only from KitKat on, and it is turned on here only
        // when the app is built as debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && SystemHelper.isDebuggable(this)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Maps each NetExcep constant's name to a localized string and passes the map to
     * NetworkException. A constant whose case leaves the id at 0, or that has no case at all, gets
     * no entry, because getString(0) throws and the catch below skips it. For example,
     * department_not_found keeps id 0 and is left out, while service_not_found maps to its
     * exception_service_not_found text.
     */
    public void initExceptionMessages(Resources r) {
        HashMap<String, String> messages = new HashMap<>();
        for (NetExcep e : NetExcep.values()) {
            // 0 is never a valid resource id, so it marks constants that should get no message.
            int id = 0;
            switch (e) {
                // The cases that only break without setting id leave these constants out of the
                // map on purpose.
                case department_not_found:
                    break;
                case service_not_found:
                    id = R.string.exception_service_not_found;
                    break;
                case invalid_login_info:
                    id = R.string.exception_invalid_login_info;
                    break;
                case invalid_request_data:
                    id = R.string.exception_invalid_request_data;
                    break;
                case invalid_refresh_token:
                    id = R.string.exception_invalid_refresh_token;
                    break;
                case resource_not_found:
                    id = R.string.exception_resource_not_found;
                    break;
                case resource_access_denied:
                    id = R.string.exception_resource_access_denied;
                    break;
                case register_device_token_denied:
                    id = R.string.exception_register_device_token_denied;
                    break;
                case service_error:
                    id = R.string.exception_service_error;
                    break;
                case refresh_auth_token_denied:
                    id = R.string.exception_refresh_auth_token_denied;
                    break;
                case bad_api_resource:
                    id = R.string.exception_bad_api_resource;
                    break;
                case bad_api_resource_action:
                    id = R.string.exception_bad_api_resource_action;
                    break;
                case bad_resource_id:
                    id = R.string.exception_bad_resource_id;
                    break;
                case authentication_failed:
                    id = R.string.exception_authentication_failed;
                    break;
                case auth_token_expired:
                    id = R.string.exception_auth_token_expired;
                    break;
                case bad_api_query_param:
                    id = R.string.exception_bad_api_query_param;
                    break;
                case failed_to_process_request:
                    id = R.string.exception_failed_to_process_request;
                    break;
                case user_input_validation_error:
                    id = R.string.exception_user_input_validation_error;
                    break;
                case item_name_conflicted:
                    id = R.string.exception_item_name_conflicted;
                    break;
                case action_permission_denied:
                    id = R.string.exception_action_permission_denied;
                    break;
                case nothing_to_update:
                    id = R.string.exception_nothing_to_update;
                    break;
                case action_validation_error:
                    id = R.string.exception_action_validation_error;
                    break;
                case share_link_alias_exists:
                    id = R.string.exception_share_link_alias_exists;
                    break;
                case share_link_invalid_due_time:
                    id = R.string.exception_share_link_invalid_due_time;
                    break;
                case comment_invalid_mentioned_users:
                    id = R.string.exception_comment_invalid_mentioned_users;
                    break;
                case user_profile_pic_upload_failure:
                    id = R.string.exception_user_profile_pic_upload_failure;
                    break;
                case user_profile_pic_invalid_type:
                    id = R.string.exception_user_profile_pic_invalid_type;
                    break;
                case commend_invalid_voice_data:
                    id = R.string.exception_commend_invalid_voice_data;
                    break;
                case preview_not_supported:
                    id = R.string.exception_preview_not_supported;
                    break;
                case review_name_too_long:
                    id = R.string.exception_review_name_too_long;
                    break;
                case item_parent_missing:
                    id = R.string.exception_item_parent_missing;
                    break;
                case share_link_not_found:
                    id = R.string.exception_share_link_not_found;
                    break;
                case share_link_expired:
                    id = R.string.exception_share_link_expired;
                    break;
                case share_link_invalid_password:
                    id = R.string.exception_share_link_invalid_password;
                    break;
                case share_link_password_required:
                    id = R.string.exception_share_link_password_required;
                    break;
                case share_link_access_denied:
                    id = R.string.exception_share_link_access_denied;
                    break;
                case collab_invitation_already_answered:
                    id = R.string.exception_collab_invitation_already_answered;
                    break;
                case invalid_share_link_verification_code:
                    id = R.string.exception_invalid_share_link_verification_code;
                    break;
                case user_not_found:
                    id = R.string.exception_user_not_found;
                    break;
                case user_not_active:
                    id = R.string.exception_user_not_active;
                    break;
                case exception_unknow:
                    break;
                case exception_upload_access_denied:
                    id = R.string.exception_exception_upload_access_denied;
                    break;
                case email_not_verified:
                    id = R.string.exception_email_not_verified;
                    break;
                case exception_know_host:
                    id = R.string.exception_exception_know_host;
                    break;
                case exception_parse_json:
                    id = R.string.exception_exception_parse_json;
                    break;
                case refresh_token_error:
                    id = R.string.exception_refresh_token_error;
                    break;
                case invalid_item_info:
                    id = R.string.exception_invalid_item_info;
                    break;
                case share_link_item_not_found:
                    id = R.string.exception_share_link_item_not_found;
                    break;
                case upload_wify_only:
                    break;
                case enterprise_expired:
                    break;
                case collab_operation_denied:
                    id = R.string.exception_collab_operation_denied;
                    break;
                case failed_to_fetch_unused_demo_user:
                    id = R.string.exception_failed_to_fetch_unused_demo_user;
                    break;
                case cannot_invite_item_owner:
                    id = R.string.exception_cannot_invite_item_owner;
                    break;
                case demo_user_login_disallowed_from_normal_login:
                    id = R.string.exception_demo_user_login_disallowed_from_normal_login;
                    break;
                case item_not_deleted:
                    break;
                case folder_not_deleted:
                    // This constant uses the exception_target_item_deleted text and not a string
                    // named after itself.
                    id =  R.string.exception_target_item_deleted;
                    break;
                case copy_to_itself:
                    id =  R.string.exception_copy_to_itself;
                    break;
                case copy_to_subfolders:
                    id =  R.string.exception_copy_to_subfolders;
                    break;
                case move_item_out_of_collab_boundary:
                    id =  R.string.exception_move_item_out_of_collab_boundary;
                    break;
                case items_belong_to_different_folders:
                    id =  R.string.exception_items_belong_to_different_folders;
                    break;
                case exceed_user_space_limit:
                    id =  R.string.exception_exceed_user_space_limit;
                    break;
                case invalid_demo_account:
                    id =  R.string.exception_invalid_demo_account;
                    break;
                case demo_aentication_failed:
                    id =  R.string.exception_demo_aentication_failed;
                    break;
                case demo_need_gegister:
                    break;
                case generate_timeout:
                    id =  R.string.exception_generate_timeout;
                    break;
                case upload_file_has_error:
                    id =  R.string.exception_upload_file_has_error;
                    break;
                case invalid_email:
                    id =  R.string.exception_invalid_email;
                    break;
                case user_email_not_empty:
                    id =  R.string.exception_user_email_not_empty;
                    break;
                case user_password_not_empty:
                    id =  R.string.exception_user_password_not_empty;
                    break;
                case user_registered:
                    break;
                case registered_as_personal_user:
                    break;
                case enterprise_seats_used_up:
                    id =  R.string.exception_enterprise_seats_used_up;
                    break;
                case invite_link_not_exist:
                    id =  R.string.exception_invite_link_not_exist;
                    break;
                case user_already_deleted:
                    id =  R.string.exception_user_already_deleted;
                    break;
                case invalid_password:
                    break;
                case invalid_user_name:
                    break;
                case incorrect_mobile_number:
                    break;
                case invalid_enterprise_name:
                    break;
                case exceed_receiver_space_limit:
                    id =  R.string.exception_exceed_receiver_space_limit;
                    break;
                case enterprise_has_been_frozen:
                    id =  R.string.exception_enterprise_has_been_frozen;
                    break;
                case account_not_exist:
                    id =  R.string.exception_account_not_exist;
                    break;
                case enterprise_external_collab_used_up:
                    id = R.string.exception_enterprise_external_collab_used_up;
                    break;
                case file_locked:
                    id = R.string.exception_file_locked;
                    break;
                case api_version_notsupport:
                    id = R.string.exception_api_version_notsupport;
                    break;
                case nomore_free_space:
                    id = R.string.exception_nomore_free_space;
                    break;
                case cannot_delete_union_admin:
                    id = R.string.exception_cannot_delete_union_admin;
                    break;
                case cannot_delete_department_director:
                    id = R.string.exception_cannot_delete_department_director;
                    break;
                case cannot_delete_admin:
                    id = R.string.exception_cannot_delete_admin;
                    break;
                case not_support:
                    id = R.string.exception_not_support;
                    break;
                case empty:
                    id = R.string.exception_empty;
                    break;
                case extension_not_correct:
                    id = R.string.exception_extension_not_correct;
                    break;
                case too_large:
                    id = R.string.exception_too_large;
                    break;
                case unknown:
                    id =R.string.exception_unknown;
                    break;
                case normal_exception:
                    id = R.string.exception_normal_exception;
                    break;
                case repretation_need_long_times:
                    id = R.string.exception_repretation_need_long_times;
                    break;
                case special_file_format_download_not_allowed:
                    id = R.string.exception_special_file_format_download_not_allowed;
                    break;
                case special_service_error:
                    id = R.string.exception_special_service_error;
                    break;
                case exceed_enterprise_space_limit:
                    id = R.string.exception_exceed_enterprise_space_limit;
                    break;
                case exceed_collab_user_space_limit:
                    id = R.string.exception_exceed_collab_user_space_limit;
                    break;
                case exceed_collab_enterprise_space_limit:
                    id = R.string.exception_exceed_collab_enterprise_space_limit;
                    break;
                case not_up_to_date:
                    // Out-of-date content gets a text that asks the user to go back and refresh
                    // before previewing, not a generic exception string.
                    id = R.string.back_and_refresh_then_preview;
                    break;
                case cross_storage_copy_move_is_forbidden:
                    id = R.string.exception_cross_storage_copy_move_is_forbidden;
                    break;
                case copy_many_items_in_diff_enterprises:
                    id = R.string.exception_copy_many_items_in_diff_enterprises;
                    break;
                case move_not_allowed_between_two_enterprises:
                    id = R.string.exception_move_not_allowed_between_two_enterprises;
                    break;
                case action_not_allowed_between_multi_enterprises:
                    id = R.string.exception_action_not_allowed_between_multi_enterprises;
                    break;
                case cannot_invite_more_external_collab:
                    id = R.string.exception_cannot_invite_more_external_collab;
                    break;
                case cannot_invite_more_collab:
                    id = R.string.exception_cannot_invite_more_collab;
                    break;
                case share_is_disabled:
                    // The share-disabled and deleted-share-link cases reuse the share screen
                    // strings, not exception_ ones.
                    id = R.string.share_disabled;
                    break;
                case share_link_not_found_or_deleted:
                    id = R.string.share_invalid_or_deleted;
                    break;
            }
            try {
                // Throws Resources.NotFoundException when id is still 0, which sends the constant
                // to the catch, so it never reaches the map.
                String message = r.getString(id);
                // Keys are enum names, not the localized text, so lookups keep working after a
                // language change rebuilds the map.
                messages.put(e.name(), message);
            } catch (Exception ex) {
                // No message resource for this exception type
            }
        }
        // Replaces the whole message table at once with the one built for the current resources.
        NetworkException.initExceptionMessage(messages);
    }

    /**
     * Screens call this to be finished on logout. Nothing here checks for duplicates, so adding
     * the same screen twice stores it twice.
     */
    public void addActivity(BaseActivity activity) {
        activities.add(activity);
    }

    /**
     * Runs in this order: local database, file cache, extension history, saved sort order,
     * external collaboration setting, network session and app lock are cleared first; then the
     * login screen starts; then cookies are cleared and the tracked screens are finished. A null e
     * means the login screen gets no exception extra.
     */
    public void logout(NetworkException e) {
        LibraryService.getInstance(this).clearAll();
        CybezoFileCache.clearCache(true);
        ExtersionHostoryProvider.clearHistory(this);
        SettingProvider.saveFileListSort(this, null);
        SettingProvider.clearCollabExternal(this);
        NetworkManager.clearSession(this);
        LockManager.getInstance().reset(this);
        Intent intent = new Intent(this, UserLoginActivity.class);
        if (e != null) {
            // Throwable is Serializable, so the exception is carried as a serializable extra under
            // the key "exception".
            intent.putExtra("exception", e);
        }
        // NEW_TASK is needed because the application context is not an activity; CLEAR_TASK
        // removes the screens already in that task, so the login screen opens alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        CybezoOkHttpClient.clearCookies(this);
        // Errors while finishing screens are only printed, so they cannot stop a logout whose data
        // has already been wiped.
        try {
            finishActivities();
        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    /**
     * Stays null until initServices reads the saved locale.
     */
    public static Locale locale = null;


    /**
     * Records the name of the thread that runs onCreate, which is the app's main thread, for other
     * code to compare against.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        threadName = Thread.currentThread().getName();
        // NotificationChannel exists only from Android O on, so older versions skip creating the
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(NOTIFICATION_CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        // Runs after instance is set, so services that call getInstance during setup see this
        // object and not null.
        initServices();
    }


    /**
     * Guards initPushSdk so that the common request parameters and the push SDK are set up at most
     * once per process.
     */
    private boolean sdkInitialized = false;

    /**
     * Sets the common HTTP parameters before the push SDK starts; any later call does nothing
     * while the flag is true.
     */
    public void initPushSdk() {
        if (!sdkInitialized) {
            sdkInitialized = true;
            CybezoOkHttpClient.initCommonParams(this);
            Log.d("GetuiSdkDemo", "initializing sdk...");
            PushManager.getInstance().initialize(getApplicationContext());
        }
    }

    /**
     * Screens remove themselves here so that finishActivities does not finish a screen that has
     * already closed.
     */
    public void removeActivity(BaseActivity activity) {
        activities.remove(activity);
    }

    /**
     * Runs only when the saved locale differs from the cached one; for example, a switch from
     * English to Chinese rebuilds the root folder name, the common request parameters and the
     * error messages, and then updates the cache. A call with no change does nothing.
     */
    public void refreshLocale() {
        if (!SettingProvider.getLocale(this).equals(locale)) {
            Folder.ROOT_FOLDER_NAME = getString(R.string.menu_all_folder);
            CybezoOkHttpClient.initCommonParams(this);
            locale = SettingProvider.getLocale(this);
            initExceptionMessages(this.getResources());
        }
    }

    /**
     * Defaults to "main" until onCreate overwrites it with the actual thread name.
     */
    public static String threadName = "main";

    /**
     * Logs out the same way as logout, but the login screen gets no exception to show.
     */
    public void logoutQuietly() {
        logout(null);
    }

    /**
     * Calls finish on each tracked screen and skips null entries. The list itself is left as it
     * is; screens remove themselves through removeActivity.
     */
    public void finishActivities() {
        for (Activity a : activities) {
            if (a != null) {
                a.finish();
            }
        }
    }


    /**
     * Marks the next start as a first login again and clears the singleton, so getInstance returns
     * null from here on.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        SettingProvider.setFirstLogin(this, true);
        instance = null;
    }
}

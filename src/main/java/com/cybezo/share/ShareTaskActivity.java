/*
 * Shows a share chooser for one file or folder and sends its share link out through the channel
 * the user picks. onCreate reads the item, an optional existing link and a flag from the intent.
 * With no link it shows a loading dialog and, 500 ms later, runs GetSharedLinkTask; a not-found
 * error routed to handleException starts a create task instead. The task objects write the shared
 * sharedLink and item fields, then call showShareChooser or finish. Picking a channel runs
 * shareByChannel, while back, cancel or a QQ error end in finishWithResult, which returns the
 * item, link and an operation word to the caller.
 */
package com.cybezo.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.cybezo.CybezoRedirector;
import com.cybezo.ModuleConfig;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.NoTitleBarBaseActivity;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.JSONItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.Utils;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.zsyp.R;
import com.serverconfig.ServiceConfig;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

public class ShareTaskActivity extends NoTitleBarBaseActivity {

    /**
     * Created during activity construction on the main thread, so every post and postDelayed below
     * runs on the UI thread.
     */
    protected Handler handler = new Handler();
    protected BaseItem item;
    /**
     * Set when a delete succeeds here or is reported back in onActivityResult; finishWithResult
     * checks it before linkDeleted's sibling linkEdited.
     */
    protected boolean linkDeleted = false;
    protected boolean linkEdited = false;
    /**
     * Shared between the UI code and the tasks: fetch and create tasks overwrite it, and delete
     * and the chooser read it.
     */
    protected DataTypes.SharedLink sharedLink = null;
    protected DataTypes.ShareAction shareAction = null;
    ShareChooserDialog shareChooser;
    /**
     * Each task object is built once per activity, keeps a reference to it and is reused on every
     * start; onBackPressed cancels three of them by their task ids.
     */
    ShareTaskActivity.CreateShareLinkWithNoBack createLinkNoBackTask = new ShareTaskActivity.CreateShareLinkWithNoBack(this);
    ShareTaskActivity.CreateShareLinkWithFeedBack createLinkFeedBackTask = new ShareTaskActivity.CreateShareLinkWithFeedBack(this);
    ShareTaskActivity.GetSharedLinkTask getLinkTask = new ShareTaskActivity.GetSharedLinkTask(this);
    ShareTaskActivity.DeleteShareLink deleteLinkTask = new ShareTaskActivity.DeleteShareLink(this);
    private boolean hideBottomButton;
    private IWXAPI wxApi;
    private Tencent tencent;
    /**
     * One listener instance is passed to every QQ share, so its error handling applies to all of
     * them.
     */
    private IUiListener qqListener = new ShareTaskActivity.SimpleQQListener(this);

    /**
     * Channels are matched against the localized chooser labels, so a name that fits no label
     * shares nothing but still closes the chooser below.
     */
    private void shareByChannel(DataTypes.SharedLink link, String channel) {
        String title;
        String text;
        String sharelink;
        // text is the current contact's name, used as the sender in the SMS and email wording.
        text = SettingProvider.getContact(ShareTaskActivity.this).getName();
        sharelink = link.getUrl(ServiceConfig.getServerUrl());
        // The link's customized page title wins; otherwise the title falls back to the share_by
        // string formatted with the app name.
        title = !TextUtils.isEmpty(link.customized_page_title) ? link.customized_page_title : getString(R.string.share_by, getString(R.string.app_name));
        MobclickAgent.a(ShareTaskActivity.this, "Share" + channel);
        // The colleague channel hands the converted item and link to another screen and, alone
        // among the channels, leaves the chooser open.
        if (channel != null && getString(R.string.colleague).equals(channel)) {
            CybezoRedirector.startSendShareContact(ShareTaskActivity.this, link.item.convertItem(), link);
        } else if (getString(R.string.qq_msg).equals(channel)) {
            // The WeChat API is created and registered lazily on first use and then kept in wxApi
            // for later shares.
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(ShareTaskActivity.this, ModuleConfig.WX_APP_ID);
                wxApi.registerApp(ModuleConfig.WX_APP_ID);
            }
            ThirdPartyRedirect.shareItemToWeChat(this, wxApi, sharelink, title, link.item.convertItem());
        } else if (getString(R.string.sms).equals(channel)) {
            // Folder and file links differ only in the greeting string; both get the colon and the
            // URL appended, with an empty recipient.
            if (link.item.isFolder()) {
                ThirdPartyRedirect.sendSmsWithBody(ShareTaskActivity.this, "", getString(R.string.someone_share_folder_to_you, text) + getString(R.string.colon) + sharelink);
            } else {
                ThirdPartyRedirect.sendSmsWithBody(ShareTaskActivity.this, "", getString(R.string.someone_share_file_to_you, text) + getString(R.string.colon) + sharelink);
            }
        } else if (getString(R.string.QQ).equals(channel)) {
            // The Tencent instance is also created lazily; the null check after it covers
            // createInstance returning null, in which case nothing is shared.
            if (tencent == null) {
                tencent = Tencent.createInstance(ModuleConfig.QQ_APP_ID, this);
            }
            if (tencent != null) {
                ThirdPartyRedirect.shareItemToQq(this, tencent, sharelink, title, item, qqListener);
            }
        } else if (getString(R.string.email).equals(channel)) {
            String subject, body;
            if (link.item.isFolder()) {
                subject = getString(R.string.someone_share_folder_to_you, text);
                // Both branches build the same body from title plus URL; only the subject wording
                // depends on folder versus file.
                body = title + sharelink;
            } else {
                subject = getString(R.string.someone_share_file_to_you, text);
                body = title + sharelink;
            }
            ThirdPartyRedirect.sendEmail(this, "", subject, body);
        } else if (getString(R.string.copy_url).equals(channel)) {
            ThirdPartyRedirect.copyToClipboard(this, sharelink);
            MessageBoxFactory.showInfoToast(ShareTaskActivity.this, getString(R.string.share_link_cppy_to_clipboard));
        }

        // Dismissing here runs for every channel except colleague, including a channel name that
        // matched nothing.
        if (channel == null || !getString(R.string.colleague).equals(channel)) {
            shareChooser.dismissDialog();
        }
    }

    @Override
    public boolean handleException(NetworkException exception) {
        boolean result = false;
        // A link-not-found error is not shown as an error: the silent create task starts with
        // activity.shareAction, and true is returned to mark the exception as handled.
        if (exception.getExceptionType().equals(NetworkException.NetExcep.share_link_not_found_from_item)) {
            TaskBuilder.getInstance().startTask(createLinkNoBackTask, null, false);
            result = true;
        } else {
            // Other errors keep the base handling, then the progress dialog and any visible
            // chooser are removed on the UI thread.
            result = super.handleException(exception);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    MessageBoxFactory.dismissProgressDialog();
                    if (shareChooser != null && shareChooser.isShown()) {
                        shareChooser.dismissDialog();
                    }
                }
            });
        }
        return result;
    }

    /**
     * The 500 ms delay follows the loading dialog posted in onCreate, so the dialog is on screen
     * before the fetch task starts.
     */
    protected void scheduleSharedLinkFetch() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                TaskBuilder.getInstance().startTask(getLinkTask, null, false);
            }
        }, 500);
    }

    protected void confirmDeleteLink() {
        showPopDialog(getString(R.string.sure_unsharelink), getString(R.string.ok), getString(R.string.cancel),
                new SimplePopDialogCallBack(new Bundle()) {
                    @Override
                    public void onResult(int which, String text) {
                        // Only which == 1 starts the delete task; any other result leaves the link
                        // untouched.
                        if (which == 1) {
                            TaskBuilder.getInstance().startTask(deleteLinkTask, null, false);
                        }
                    }
                });
    }

    protected void showShareChooser() {
        // A chooser already on screen is only refreshed with the current link; otherwise a new one
        // is built, wired to its listeners and shown under the tag "shareChooser".
        if (shareChooser != null && shareChooser.isShown()) {
            shareChooser.showLinkInfo(sharedLink);
        } else {
            shareChooser = new ShareChooserDialog(this, sharedLink, hideBottomButton);
            shareChooser.setOnChooseItemClickListener(new ShareChooserDialog.OnChooseItemClickListener() {
                @Override
                public void onItemChosen(String channelName) {
                    if (sharedLink != null) {
                        // A null due_time is rewritten on the shared object itself, so the link
                        // sent back by finishWithResult carries "never_expire" as well.
                        if (sharedLink.due_time == null) {
                            sharedLink.due_time = "never_expire";
                        }
                        // due_time is either "never_expire" or epoch-second text that
                        // Long.valueOf parses; a non-numeric value throws NumberFormatException
                        // here. A link whose time has passed shows a toast and is not shared.
                        if (!"never_expire".equals(sharedLink.due_time) && (sharedLink.due_time == null || Utils.isExpired(Utils.toMillis(Long.valueOf(sharedLink.due_time))))) {
                            MessageBoxFactory.showInfoToast(ShareTaskActivity.this, getString(R.string.share_link_invalid_and_reset_permission));
                        } else {
                            shareByChannel(sharedLink, channelName);
                        }
                    }
                }
            });

            shareChooser.setOnDialogStateChangeListener(new OptionDialog.OnDialogStateChangeListener() {
                @Override
                public void onDialogShown() {

                }

                @Override
                public void onDialogHidden() {
                    // Hiding the chooser ends the whole activity through onBackPressed, which
                    // returns the result and cancels the pending tasks.
                    onBackPressed();
                }

                @Override
                public void onDialogDismissed() {

                }
            });

            shareChooser.setOnEditSharelinkClickListener(new ShareChooserDialog.OnOperateShareLinkClickListener() {
                @Override
                public void onCreateLink() {
                    // Showing the loading dialog and starting the task are in two separate posts,
                    // so the dialog is queued before the create task begins. The third argument
                    // true differs from the silent create in handleException.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MessageBoxFactory.showCancellableLoadingDialog(ShareTaskActivity.this, getString(R.string.creating_sharelink), true, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    TaskBuilder.getInstance().startTask(createLinkFeedBackTask, null, true);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onEditLink(DataTypes.SharedLink link) {
                    // The permissions screen gets the activity's current sharedLink rather than
                    // the link argument; its result comes back through onActivityResult.
                    CybezoRedirector.startSharePermissions(ShareTaskActivity.this, sharedLink, item);
                }

                @Override
                public void onViewHistory() {
                    CybezoRedirector.startShareLinkWithLink(ShareTaskActivity.this, item, sharedLink);
                }

                @Override
                public void onDeleteLink(DataTypes.SharedLink link) {
                    confirmDeleteLink();
                }

            });
            shareChooser.show(this, "shareChooser");
        }
    }

    @Override
    public String getActivityName() {
        // Returns the class's toString text, such as "class com.cybezo.share.ShareTaskActivity".
        return ShareTaskActivity.class.toString();
    }

    /**
     * Builds the result the caller reads: the item, the current link (possibly null) and an
     * operation word. delete outranks edit, so with both flags set the operation is "delete"; with
     * neither it is "none".
     */
    public void finishWithResult() {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", this.item);
        bundle.putSerializable("SharedLink", sharedLink);
        if (linkDeleted) {
            bundle.putString("operation", "delete");
        } else if (linkEdited) {
            bundle.putString("operation", "edit");
        } else {
            bundle.putString("operation", "none");
        }
        data.putExtras(bundle);
        this.setResult(Activity.RESULT_OK, data);
        finish();
        // The fade animations replace the default exit transition and take effect after finish().
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 11 with RESULT_OK reads a returned link; a missing operation extra
        // becomes "none", which matches neither branch below.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            DataTypes.SharedLink alink = (DataTypes.SharedLink) data.getSerializableExtra("SharedLink");

            String opreation = data.getStringExtra("operation");
            if (opreation == null) {
                opreation = "none";
            }

            if (alink != null) {
                if (opreation.equals("delete")) {
                    linkDeleted = true;
                    // A delete reported for the link now on screen closes the chooser after 350
                    // ms; linkDeleted is set even when the unique names differ.
                    if (alink.unique_name.equals(sharedLink.unique_name)) {
                        runOnUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                shareChooser.dismissDialog();
                            }
                        }, 350);
                    }
                } else if (opreation.equals("edit")) {
                    // An edit replaces sharedLink only while the chooser is visible and the unique
                    // names match, then the chooser redraws with the returned link.
                    if (shareChooser != null && shareChooser.isShown()) {
                        if (alink.unique_name.equals(sharedLink.unique_name)) {
                            sharedLink = alink;
                            linkEdited = true;
                            shareChooser.showLinkInfo(alink);
                        }
                    }
                }
            }
        } else if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            // Request code 9 with RESULT_OK only closes the chooser after 350 ms; any other
            // combination goes to the base class.
            runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    shareChooser.dismissDialog();
                }
            }, 350);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before the tasks are cancelled; a task that still delivers afterwards
        // is ignored by the isFinishing check in its deliverResult.
        finishWithResult();
        TaskBuilder.getInstance().cancelTask(createLinkNoBackTask.getTaskId());
        TaskBuilder.getInstance().cancelTask(createLinkFeedBackTask.getTaskId());
        TaskBuilder.getInstance().cancelTask(getLinkTask.getTaskId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras may be absent; a null sharedLink selects the fetch path below.
        item = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        sharedLink = (DataTypes.SharedLink) getIntent().getSerializableExtra("SharedLink");
        hideBottomButton = getIntent().getBooleanExtra("hide_bottom_button", false);
        // A restored activity does not rebuild its dialogs; it returns its current fields through
        // finishWithResult at once.
        if (savedInstanceState == null) {
            if (sharedLink == null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Cancelling the loading dialog ends the activity with a result instead of
                        // leaving an empty screen.
                        MessageBoxFactory.showCancellableLoadingDialog(ShareTaskActivity.this, getString(R.string.getting_sharelink), true, new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finishWithResult();
                            }
                        });
                        scheduleSharedLinkFetch();
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MessageBoxFactory.showCancellableLoadingDialog(ShareTaskActivity.this, getString(R.string.getting_sharelink), true, new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finishWithResult();
                            }
                        });

                        // With a link already supplied there is no fetch: after 500 ms the chooser
                        // is shown and the loading dialog removed.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showShareChooser();
                                MessageBoxFactory.dismissProgressDialog();
                            }
                        }, 500);
                    }

                });
            }

            // This runs before any posted runnable, so shareAction is non-null by the time a
            // create task passes it to the network call.
            if (shareAction == null) {
                shareAction = new DataTypes.ShareAction();
            }
        } else {
            finishWithResult();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Stores the share action, link and flag under their own keys; onCreate treats any saved
        // state as a cue to finish.
        outState.putSerializable("ShareAction", shareAction);
        outState.putSerializable("SharedLink", sharedLink);
        outState.putSerializable("hide_bottom_button", hideBottomButton);
    }

    static class CreateShareLinkWithNoBack extends BaseProcessable {
        final ShareTaskActivity activity;
        /**
         * Filled by process and read by deliverResult, including the subclass's version, to
         * confirm a server response exists.
         */
        protected DataTypes.ShareResopnse response = null;

        CreateShareLinkWithNoBack(ShareTaskActivity shareTaskActivity) {
            super();
            activity = shareTaskActivity;
        }

        @Override
        protected Object process(Bundle helpBundle) {
            // Folders and files use separate share calls with the same id and shareAction.
            if (activity.item.isFolder()) {
                response = NetworkManager.initInstance(activity).shareFolder(activity.item.getId(), activity.shareAction, activity);
            } else {
                response = NetworkManager.initInstance(activity).shareFile(activity.item.getId(), activity.shareAction, activity);
            }

            if (response != null && response.success) {
                // On success a new link is built: fields from shareAction first, then id,
                // unique_name and page title from the response, overriding anything the action
                // set.
                activity.sharedLink = new DataTypes.SharedLink();
                if (activity.shareAction != null) {
                    activity.sharedLink.updateByAction(activity.shareAction);
                }
                activity.sharedLink.id = response.id;
                activity.sharedLink.unique_name = response.unique_name;
                activity.sharedLink.customized_page_title = response.customized_page_title;
                // If updateByAction left no item, a JSONItem copy of the activity's item is
                // attached so shareByChannel can read link.item.
                if (activity.sharedLink.item == null) {
                    activity.sharedLink.item = new JSONItem();
                    activity.sharedLink.item.updateItem(activity.item);
                }
                // The item is marked shared in memory and its state is written through
                // LibraryService; a failed call changes neither.
                activity.item.setShared(1);
                LibraryService.getInstance(activity).setItemState(activity.item, true);
            }
            // Returns a Boolean; a null response counts as failure.
            return response != null && response.success;
        }

        @Override
        protected void deliverResult(final Object result) {
            // After a success the chooser appears and the loading dialog goes; a failure closes
            // the activity without the result bundle that finishWithResult sets.
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean rslt = (Boolean) result;
                        if (rslt && response != null && activity.sharedLink != null) {
                            activity.showShareChooser();
                            MessageBoxFactory.dismissProgressDialog();
                        } else {
                            MessageBoxFactory.dismissProgressDialog();
                            activity.finish();
                        }
                    }
                });
            }
        }
    }

    static class CreateShareLinkWithFeedBack extends ShareTaskActivity.CreateShareLinkWithNoBack {
        /**
         * Holds the same activity as the parent's field, kept privately for this class's delivery
         * code.
         */
        private final ShareTaskActivity activity;

        CreateShareLinkWithFeedBack(ShareTaskActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void deliverResult(final Object result) {
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the parent, a null result is checked before unboxing. The chooser
                        // is refreshed with the new link, then a success message appears and, once
                        // it is dismissed, the progress dialog is removed.
                        if (result != null && (Boolean) result && response != null && activity.sharedLink != null) {
                            activity.shareChooser.showLinkInfo(activity.sharedLink);
                            activity.showShareChooser();
                            MessageBoxFactory.showSuccessLoading(activity, activity.getString(R.string.created_sharelink), new MessageBoxFactory.OnLoadingDialogDismissedListener() {
                                @Override
                                public void onDismissed() {
                                    MessageBoxFactory.dismissProgressDialog();
                                }
                            });
                        } else {
                            MessageBoxFactory.dismissProgressDialog();
                            activity.finish();
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches the existing link for a file or folder and stores it directly, even when it is null.
     * On false nothing happens here, and error handling is left to handleException, which
     * may create a link instead.
     */
    static class GetSharedLinkTask extends BaseProcessable {
        /**
         * The activity whose item is looked up and whose sharedLink this task replaces.
         */
        final ShareTaskActivity activity;

        GetSharedLinkTask(ShareTaskActivity shareTaskActivity) {
            super();
            activity = shareTaskActivity;
        }

        @Override
        protected Object process(Bundle helpBundle) {
            if (activity.item.isFolder()) {
                // Overwrites activity.sharedLink with whatever the call returns, null included,
                // before any result is delivered.
                activity.sharedLink = NetworkManager.initInstance(activity).getFolderShareInfo(activity.item.getId(), activity);
            } else {
                activity.sharedLink = NetworkManager.initInstance(activity).getFileSharedLinkInfo(activity.item.getId(), activity);
            }
            // true only when a link came back; false leaves the loading dialog as it is here.
            return activity.sharedLink != null;
        }

        @Override
        protected void deliverResult(final Object result) {
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        boolean rslt = (Boolean) result;
                        if (rslt) {
                            // Marks the item shared only in memory; unlike the create and delete
                            // tasks, nothing is written through LibraryService.
                            activity.item.setShared(1);
                            activity.showShareChooser();
                            MessageBoxFactory.dismissProgressDialog();
                        }
                    }
                });
            }
        }
    }

    static class DeleteShareLink extends BaseProcessable {

        final ShareTaskActivity activity;

        DeleteShareLink(ShareTaskActivity shareTaskActivity) {
            super();
            activity = shareTaskActivity;
        }

        @Override
        protected Object process(Bundle helpBundle) {
            // Unshares the activity's current sharedLink; on success the item is marked unshared
            // and that state is persisted, skipped when item is null.
            boolean result = NetworkManager.initInstance(activity).unshareLink(activity.sharedLink, activity);
            if (result && activity.item != null) {
                activity.item.setShared(0);
                LibraryService.getInstance(activity).setItemState(activity.item, false);
            }
            return result;
        }

        @Override
        protected void deliverResult(final Object result) {
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean rslt = (Boolean) result;
                        if (rslt) {
                            // Setting linkDeleted makes finishWithResult report "delete"; the
                            // chooser closes only after the success message is dismissed.
                            activity.linkDeleted = true;
                            activity.item.setShared(0);
                            MessageBoxFactory.showSuccessLoading(activity, activity.getString(R.string.delete_share_link_success), new MessageBoxFactory.OnLoadingDialogDismissedListener() {

                                @Override
                                public void onDismissed() {
                                    if (activity.shareChooser != null && activity.shareChooser.isShown()) {
                                        activity.shareChooser.dismissDialog();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Bridges QQ share callbacks back to the activity; cancel and complete do nothing.
     */
    private static class SimpleQQListener implements IUiListener {
        private final ShareTaskActivity activity;

        SimpleQQListener(ShareTaskActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(UiError uiError) {
            // A QQ error shows a failure toast and ends the activity with its current result,
            // unlike cancel, which leaves it open.
            MessageBoxFactory.showInfoToast(activity, activity.getString(R.string.qq_share_failed));
            activity.finishWithResult();
        }

        @Override
        public void onComplete(Object o) {

        }
    }
}

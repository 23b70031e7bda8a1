/*
 * Shows an existing invitation link with its QR code, expiry label and share, copy and delete
 * actions, and lets the user make a new link with a chosen validity. onCreate reads the link from
 * the launching intent, fills the views through refreshViews, then calls refreshExpireState, which
 * opens either the share chooser or the expired prompt. Picking a validity starts
 * CreateInviteLinkTask, whose LinkCreatedRunnable stores the returned link and interval label in
 * the activity's fields and calls refreshViews again. Deleting starts DeleteInviteLinkTask, which
 * leaves the screen through exitActivity on success and also when the reply fails with a JSON
 * parse error.
 */
package com.cybezo.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.ModuleConfig;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.baseutils.TimeUtils;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.SetNewExpireTimeDialog;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;
import com.cybezo.model.DataTypes;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.AppStateManager;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.utils.Utils;
import com.cybezo.zsyp.R;
import com.serverconfig.ServiceConfig;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInviterSendActivity extends BaseActivity {

    /**
     * Current link shown on screen; onCreate, onActivityResult and LinkCreatedRunnable replace it,
     * and refreshViews, showQrCode, copyInviteLink and the share handler read it.
     */
    DataTypes.InviteLinkResponse inviteLinkData;
    protected String companyName;
    /**
     * Label of the interval the user last picked. When it is non-empty and the link has not
     * expired, refreshViews shows it instead of the computed remaining time.
     */
    protected String selectedTime;

    private TextView inviteLinkView;
    TextView endTimeView;

    Tencent tencent;
    IWXAPI wxApi;
    protected Handler handler = new Handler();
    /**
     * The view argument is not used. Each call builds a new dialog and keeps it in
     * expireTimeDialog. The chosen row index becomes a number of seconds through getExpireSeconds.
     */
    private void showExpireDialog(View v) {
        expireTimeDialog = new SetNewExpireTimeDialog();
        expireTimeDialog.setOnMenuItemClickListener(new SetNewExpireTimeDialog
                .OnMenuItemClicked() {
            @Override
            public void onMenuItemClicked(int position, DialogFragment fragment) {
                createInviteLink(getExpireSeconds(position));
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("Title_Name", getString(R.string.set_new_validity));
        expireTimeDialog.setArguments(bundle);
        expireTimeDialog.show(getSupportFragmentManager(), "ExpireTimeSet");
    }

    /**
     * Maps a validity row to seconds: 0 gives 3600 (one hour), 1 gives 43200 (twelve hours), 3
     * gives 604800 (7 × 86400, seven days), and 2 or any other index gives 86400 (one day). For
     * example, -1 or 5 both fall to the default of one day.
     */
    static long getExpireSeconds(int position) {
        long seconds;
        switch (position) {
            case 0:
                seconds = 3600L;
                break;
            case 1:
                seconds = 43200L;
                break;
            case 3:
                seconds = 604800L;
                break;
            case 2:
            default:
                seconds = 86400L;
                break;
        }
        return seconds;
    }

    protected SetNewExpireTimeDialog expireTimeDialog;

    protected BaseMessageBox messageBox;


    /**
     * Decides what the send button, and the opening of the screen, leads to. If the label already
     * reads "expired", the reset prompt is posted. Otherwise the remaining time is computed again.
     * The share chooser is posted when an interval has been picked or the link is still live. If
     * the link has lapsed since the label was set and selectedTime is null, neither dialog is
     * posted.
     */
    final void refreshExpireState() {
        String expired = getString(R.string.expired);
        if (!endTimeView.getText().toString().equals(expired)) {
            String time = TimeUtils.formatRemainingTime(getResources(), Utils
                    .toDate(Long.valueOf(inviteLinkData.invite_link.due_time)));
            if (selectedTime != null || !time.equals(expired)) {
                // Posting the dialog to the handler runs it after the current callback returns,
                // rather than inside the click or onCreate call.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showShareDialog();
                    }
                });
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showExpiredDialog();
                }
            });
        }
    }

    /**
     * Only one creation request can run at a time: while any progress dialog is showing, further
     * calls are ignored. The task result lands in LinkCreatedRunnable, which dismisses the
     * progress dialog.
     */
    public void createInviteLink(long expireTime) {
        if (MessageBoxFactory.isProgressShowing())
            return;
        // The progress dialog shown here is the guard checked above. It stays up until
        // LinkCreatedRunnable dismisses it.
        MessageBoxFactory.showLoading(UserInviterSendActivity.this, getString(R.string.submiting));
        Bundle bundle = new Bundle();
        // CreateInviteLinkTask.process reads the seconds back under this same key.
        bundle.putLong("expire_time", expireTime);
        TaskBuilder.getInstance().startTask(new CreateInviteLinkTask(this), bundle);
    }

    /**
     * Sets the expiry label in one of three ways. If the link has expired, the label shows the
     * "expired" text, which is also what refreshExpireState compares against. A non-empty
     * selectedTime wins next. An empty or null one falls back to the formatted remaining time.
     * due_time must hold a decimal number string, because Long.valueOf throws otherwise.
     */
    protected void refreshViews() {
        String expired = getString(R.string.expired);
        String time = TimeUtils.formatRemainingTime(getResources(), Utils
                .toDate(Long.valueOf(inviteLinkData.invite_link.due_time)));
        if (time.equals(expired))
            endTimeView.setText(time);
        else if (selectedTime != null && !selectedTime.equals(""))
            endTimeView.setText(getString(R.string.expire_by_days, selectedTime));
        else
            endTimeView.setText(getString(R.string.expire_by_days, time));
        // Click listeners are set again on every refresh; each new one replaces the last, so
        // repeated refreshes do not stack handlers.
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpireDialog(endTimeView);
            }
        });
        // The displayed link is built from the current server URL each time, so it follows
        // inviteLinkData after a new link is created.
        inviteLinkView.setText(inviteLinkData.getInviteLink(ServiceConfig.getServerUrl()));
        inviteLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyInviteLink();
            }
        });
    }

    /**
     * messageBox is kept in a field so the confirm listener can dismiss the same box before it
     * opens the validity picker. The cancel button has no listener passed here.
     */
    protected void showExpiredDialog() {
        messageBox = MessageBoxFactory.createDualButtonBox(getString(R.string.tips), getString(R.string.setting), getString(R.string.cancel), getString(R
                .string.invite_link_expired_and_reset_validity), new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                messageBox.dismiss();
                showExpireDialog(endTimeView);
            }
        });
        messageBox.show(getSupportFragmentManager(), "expireDialog");
    }

    @Override
    public boolean isCustomToolbar() {
        // Setting the title with a back button happens as a side effect of this query. Returning
        // true marks the toolbar as custom.
        ActionBarHelperNew.setTitleWithBack(UserInviterSendActivity.this, getString(R.string.invite_member), true);
        return true;
    }

    /**
     * Adds a new QR fragment into the QR_image container on each call. onCreate calls it once, and
     * refreshViews does not call it, so the code is drawn from the link held when the screen
     * opened.
     */
    protected void showQrCode() {
        QRImageFragment qrImageFragment = new QRImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", inviteLinkData.getInviteLink(ServiceConfig.getServerUrl()));
        qrImageFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.QR_image,
                qrImageFragment).commit();
    }

    /**
     * The copied text is the same server-prefixed link shown in inviteLinkView.
     */
    protected void copyInviteLink() {
        ThirdPartyRedirect.copyToClipboard(this, inviteLinkData
                .getInviteLink(ServiceConfig.getServerUrl()));
        MessageBoxFactory.showInfoToast(this,
                getString(R.string.invite_link_cppy_to_clipboard));
    }

    /**
     * The chooser reports its choice as display text, so each branch compares it with a localized
     * string resource. Text that matches none of them does nothing.
     */
    protected void showShareDialog() {
        InviteLinkChooserDialog inviteLinkChooserDialog = new
                InviteLinkChooserDialog();
        inviteLinkChooserDialog.setOnChooseItemClickListener(new
                                                             InviteLinkChooserDialog
                                                                     .OnChooseItemClickListener() {


                                                                 @Override
                                                                 public void onShareChosen(String
                                                                                                   choice) {
                                                                     String appName = getString(R.string.app_name);
                                                                     String inviteLink = inviteLinkData.getInviteLink(ServiceConfig.getServerUrl());

                                                                     // The choice matching the qq_msg string is sent
                                                                     // through the WeChat API. That client is created and
                                                                     // registered on first use and kept in wxApi for
                                                                     // later shares.
                                                                     if (getString(R.string.qq_msg).equals
                                                                             (choice)) {
                                                                         if (wxApi == null) {
                                                                             wxApi = WXAPIFactory.createWXAPI(UserInviterSendActivity.this, ModuleConfig.WX_APP_ID);
                                                                             wxApi.registerApp(ModuleConfig.WX_APP_ID);
                                                                         }
                                                                         ThirdPartyRedirect.shareLinkToWeChat(UserInviterSendActivity.this, wxApi, inviteLink, getString(R.string.share_info_register_and_join, appName, companyName), getString(R.string.share_info_invite_join, appName));
                                                                     } else if (getString(R.string.QQ).equals
                                                                             (choice)) {
                                                                         // The Tencent instance is likewise created once and
                                                                         // reused. Only this branch passes shareListener.
                                                                         if (tencent == null) {
                                                                             tencent = Tencent.createInstance(ModuleConfig.QQ_APP_ID, UserInviterSendActivity.this);
                                                                         }
                                                                         ThirdPartyRedirect.shareLinkToQq(UserInviterSendActivity.this, tencent, inviteLink, getString(R.string.share_info_register_and_join, appName, companyName), getString(R.string.share_info_invite_join, appName), shareListener);
                                                                     } else if (getString(R.string.sms)
                                                                             .equals(choice)) {
                                                                         // The SMS and email intents get an empty recipient,
                                                                         // so the user picks one in the target app. The
                                                                         // message body ends with the link.
                                                                         ThirdPartyRedirect.sendSmsWithBody(UserInviterSendActivity.this, "", getString(R.string.share_info_invite_join_with_end_link, appName, inviteLink));
                                                                     } else if (getString(R.string.mailbox).equals(choice)) {
                                                                         ThirdPartyRedirect.sendEmail(UserInviterSendActivity.this, "", getString(R.string.share_info_invite_join, appName), getString(R.string.share_info_invite_join_with_end_link, appName, inviteLink));
                                                                     } else if (getString(R.string.copy_url).equals(choice)) {
                                                                         copyInviteLink();
                                                                     }
                                                                 }
                                                             });

        inviteLinkChooserDialog.show(getSupportFragmentManager(), "inviteChoose");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with request code 26 and RESULT_OK is handled. Its intent must carry the
        // replacement link under "invite_link", because refreshViews reads its due_time right
        // away.
        if (requestCode == 26 && resultCode == RESULT_OK) {
            inviteLinkData = (DataTypes.InviteLinkResponse)data.getSerializableExtra("invite_link");
           refreshViews();
        }
    }

    /**
     * All three QQ share callbacks are empty, so the share outcome does not change this screen.
     */
    IUiListener shareListener = new BaseUIListener() {
        @Override
        protected void handleSharedSuccess(Object response) {
        }

        @Override
        protected void handleSharedFailed() {
        }

        @Override
        protected void handleShareCanceled() {
        }
    };

    /**
     * 退出Activiyt
     */
    final void exitActivity() {
        // The stored link is cleared before leaving, whichever branch follows. If the top activity
        // is neither the create screen nor the main screen, this call opens the create screen and
        // does not finish this activity itself.
        SettingProvider.clearInviteLink(this);
        if (AppStateManager.isTopActivityNamed(this, "com.cybezo.register.UserInviterCreateActivity") ||
                AppStateManager.isTopActivityNamed(this, "com.cybezo.MainActivity")) {
            supportFinishAfterTransition();
        } else {
            CybezoRedirector.startInviterCreate(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes any create screen still held in the static instance field, so back does not
        // land on it.
        if (UserInviterCreateActivity.instance != null)
            UserInviterCreateActivity.instance.finish();
        // With a root activity below, the screen closes with a slide animation. Without one, the
        // main screen is opened first so that back does not leave the app with no screen.
        if (AppStateManager.hasRootActivity(this)) {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        } else {
            CybezoRedirector.openMain(this);
            supportFinishAfterTransition();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras use the keys "invite_link", "complay_name" and "timeSelected" as they stand.
        // The link must be present, since refreshViews and showQrCode read it unguarded.
        inviteLinkData = (DataTypes.InviteLinkResponse) getIntent().getSerializableExtra("invite_link");
        companyName = getIntent().getStringExtra("complay_name");
        selectedTime = getIntent().getStringExtra("timeSelected");
        setContentView(R.layout.inviterlink_send);

        ((TextView) findViewById(R.id.tv_desc_invitelink_create)).setText(getString
                (R.string.desc_invitelink_create, getString(R.string.app_name)));
        View endTimeMenuItem = findViewById(R.id.lin_inviteLink_endTime);
        // Both text views must be found before refreshViews, which writes to them.
        inviteLinkView = ((TextView) findViewById(R.id.invite_link));
        endTimeView = (TextView) findViewById(R.id.inviteLink_endtime);
        refreshViews();
        // Tapping the expiry row only hides the keyboard. Opening the validity picker comes from
        // the listener refreshViews puts on endTimeView.
        endTimeMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemHelper.hideSoftInput(v);
            }
        });
        Button SendInviteLinkButton = (Button) findViewById(R.id.SendInviteLink);
        SendInviteLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshExpireState();
            }
        });
        Button deleteInviteLinkButton = (Button) findViewById(R.id.deleteInviteLink);
        deleteInviteLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopDialog(getString(R.string.confirm_del_invite_link_or_not), getString(R.string.ok),
                        getString(R.string.cancel), new PopDialogCallBack() {
                            @Override
                            public void onResult(int resultCode, String data) {
                                // onResult ignores its code and data, so any confirm starts the
                                // delete. The task is started without a parameter bundle.
                                TaskBuilder.getInstance().startTask(new DeleteInviteLinkTask(UserInviterSendActivity.this));
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });
        showQrCode();
        // Running the same check as the send button means the screen opens with the share chooser
        // or the expired prompt already queued.
        refreshExpireState();
    }

    /**
     * Creates a new invitation link valid for "expire_time" seconds; LinkCreatedRunnable shows it.
     */
    static class CreateInviteLinkTask extends BaseProcessable {
        final UserInviterSendActivity activity;
        /**
         * Saved in process so that LinkCreatedRunnable can turn the same seconds into the interval
         * label.
         */
        long expireTime;

        CreateInviteLinkTask(UserInviterSendActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Object process(Bundle params) {
            expireTime = params.getLong("expire_time");
            // The activity serves both as context and as the last argument of createInviteLink.
            // Any non-link result is ignored in LinkCreatedRunnable.
            return NetworkManager.initInstance(activity).createInviteLink(expireTime, activity);
        }

        @Override
        protected void deliverResult(Object result) {
            // The runnable is run directly on the calling thread, not posted to a handler.
            new LinkCreatedRunnable(this, result).run();
        }

        static class LinkCreatedRunnable implements Runnable
        {

            final CreateInviteLinkTask task;
            final Object response;

            LinkCreatedRunnable(CreateInviteLinkTask task, Object response)
            {
                this.task = task;
                this.response = response;
            }

            public void run()
            {
                // The progress dialog is dismissed before any check, so a failed or null response
                // still clears it and lets createInviteLink run again.
                MessageBoxFactory.dismissProgressDialog();
                // Skips the update when the activity is finishing or the response is null or not a
                // link. instanceof already rejects null, so the explicit null test changes
                // nothing.
                if(!task.activity.isFinishing() && response != null && (response instanceof DataTypes.InviteLinkResponse))
                {
                    task.activity.inviteLinkData = (DataTypes.InviteLinkResponse)response;
                    // selectedTime is set before refreshViews so the label shows the new interval,
                    // for example the label for 604800 seconds, rather than the computed remaining
                    // time.
                    task.activity.selectedTime = TimeUtils.getIntervalLabel(task.activity.getResources(), task.expireTime);
                    task.activity.refreshViews();
                }
            }
        }
    }

    /**
     * Deletes the enterprise's invitation link; on success LinkDeletedRunnable leaves the screen.
     */
    static class DeleteInviteLinkTask extends BaseProcessable {
        final UserInviterSendActivity activity;

        DeleteInviteLinkTask(UserInviterSendActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Object process(Bundle params) {
            // Network errors go to DeleteErrorHandler instead of producing a result here.
            return NetworkManager.initInstance(activity).disinviteUser(new DeleteErrorHandler(this));
        }

        @Override
        protected void deliverResult(Object result) {
            // The result is unboxed as a Boolean, so it must be non-null. A false value leaves the
            // screen as it is.
            if ((Boolean) result) {
                new LinkDeletedRunnable(this).run();
            }
        }

        static class DeleteErrorHandler implements ExceptionHandleCallBack
        {

            final DeleteInviteLinkTask task;

            DeleteErrorHandler(DeleteInviteLinkTask task)
            {
                this.task = task;
            }

            public boolean handleException(NetworkException exception)
            {
                // A JSON parse failure is treated like a finished delete and leaves the screen.
                // Every other exception, including a null one, goes to the activity's general
                // handler.
                if(exception != null && exception.getExceptionType() == NetworkException.NetExcep.exception_parse_json)
                    task.activity.exitActivity();
                else
                    task.activity.handleException(exception);
                // Always returning true marks every exception as handled by this callback.
                return true;
            }
        }

        static class LinkDeletedRunnable implements Runnable
        {

            final DeleteInviteLinkTask task;

            LinkDeletedRunnable(DeleteInviteLinkTask task)
            {
                this.task = task;
            }

            public void run()
            {
                // Leaving through exitActivity also clears the stored link from settings.
                task.activity.exitActivity();
            }
        }
    }
}

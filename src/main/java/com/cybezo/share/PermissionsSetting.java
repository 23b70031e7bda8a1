/*
 * Lets the user edit a share link's permissions for one file or folder and sends the edited
 * settings to the server. The fragment keeps a working ShareAction. The nested holder binds it to
 * switches, a date field, a password row and two access rows, and writes user changes back into
 * it. Before a submit, validateAndSubmit and checkConditions check that the expiry date is still
 * valid and whether an enabled deadline or password has no value, offering dialogs to fill it in
 * or continue; EditShareInfoTask then calls the share API and reports to an OnUpdateActionCallback
 * on the UI thread. Lifecycle order matters: onCreate reads arguments and saved state,
 * onCreateView builds the holder, and onActivityCreated completes the action and binds it.
 */
package com.cybezo.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.ModuleConfig;
import com.cybezo.anim.animator.ExpandCollapseAnimation;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.MessageBoxFactory.ALERT_TYPE;
import com.cybezo.dialog.MessageBoxFactory.OnLoadingDialogDismissedListener;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.model.DataTypes;
import com.cybezo.model.UserInfo;
import com.cybezo.model.access.Access;
import com.cybezo.model.item.BaseItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.utils.Utils;
import com.cybezo.widget.datetimepicker.date.DatePickerDialog;
import com.cybezo.widget.switchbutton.SwitchButton;
import com.cybezo.widget.view.DateTimeSet;
import com.cybezo.widget.view.DateTimeSet.OnDateTimeChangedListener;
import com.cybezo.zsyp.R;
import com.serverconfig.ServiceConfig;

import org.joda.time.DateTime;

public class PermissionsSetting extends BaseFragment {
    /**
     * Working copy of the settings; the view listeners and dialogs mutate it, and submitShareInfo
     * sends it.
     */
    DataTypes.ShareAction shareAction = null;
    /**
     * Existing link read from the arguments; used to seed shareAction when none is given, and
     * updated from shareAction after a submit.
     */
    DataTypes.SharedLink sharedLink;
    /**
     * Last server response, written by EditShareInfoTask and saved across recreation; null means
     * the last request gave no response.
     */
    DataTypes.ShareResopnse shareResponse;
    ShareTaskHolder taskHolder;
    BaseItem item;


    /**
     * The action and item are set as plain fields, not arguments, so they do not survive
     * recreation; onCreate also overwrites item from the ItemInfo argument.
     */
    public static PermissionsSetting newInstance(DataTypes.ShareAction shareAction, BaseItem item) {
        PermissionsSetting frag = new PermissionsSetting();
        if (shareAction != null) {
            frag.shareAction = shareAction;
        }
        frag.item = item;
        return frag;
    }

    public static PermissionsSetting newInstance(BaseItem item) {
        return newInstance(null,item);
    }

    @Override
    protected String getPageName() {
        return "ShareLinkPermissionSet";
    }

    /**
     * Runs a 330 ms ExpandCollapseAnimation; callers pass 0 right after making the view visible
     * when a switch turns on, and 1 when it turns off.
     */
    private void animateExpandCollapse(View target, int type) {
        Animation animation = new ExpandCollapseAnimation(target, type);
        animation.setDuration(330);
        target.startAnimation(animation);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null action here means neither newInstance nor saved state supplied one, so it is
        // derived from the existing link or left at defaults.
        if (shareAction == null) {
            if (sharedLink != null) {
                shareAction = DataTypes.ShareAction.Instanceof(sharedLink);
            } else {
                shareAction = new DataTypes.ShareAction();
            }
        }
        // An already expired date is reported at once; the dialog is posted to the main looper so
        // it is shown after this lifecycle callback returns.
        if(!isDueTimeValid(shareAction.due_time))
        {
            final Handler h = new Handler();
            h.post(new Runnable() {
                @Override
                public void run() {
                    showExpiredDialog(null);
                }
            });
        }
        // Needs taskHolder, which onCreateView creates before this callback runs.
        taskHolder.bindShareAction(shareAction);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, and replaces any item assigned by newInstance.
        item= (BaseItem) getArguments().getSerializable("ItemInfo");
        sharedLink = (DataTypes.SharedLink) getArguments().getSerializable("SharedLink");
        // A restored action and response take priority; onActivityCreated then leaves shareAction
        // as restored.
        if (savedInstanceState != null) {
            shareAction = (DataTypes.ShareAction) savedInstanceState.getSerializable("ShareAction");
            shareResponse = (DataTypes.ShareResopnse) savedInstanceState.getSerializable("ShareResponse");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle root) {
        View v = inflater.inflate(
                R.layout.layout_setpermissions, null);
        View contentView = v.findViewById(R.id.content);
        // The holder looks up every row in the inflated layout and also sets this fragment's
        // dateTimeSet field, so it must be built before anything touches that field.
        taskHolder = new ShareTaskHolder(this, getActivity(), v);

        return v;
    }

    /**
     * Owns the permission rows and translates between their state and the fragment's shareAction;
     * it reaches the fragment only through setting.
     */
    static class ShareTaskHolder {
        TextView passwordText;
        private SwitchButton downloadSwitch;
        private SwitchButton diedLineSwitch;
        private SwitchButton passwordSwitch;
        RelativeLayout setPasswordLayout;
        View diedLineLayout;
        RelativeLayout openAllLayout;
        RelativeLayout openGroupLayout;
        Handler handler;
        private View loadingView;
        private View lineGroup;
        private View openGroupDesc;
        final PermissionsSetting setting;

        public ShareTaskHolder(PermissionsSetting setting, Context context, View contentView) {
            this.setting = setting;
            handler = new Handler();
            initViews(contentView);
        }

        private void initViews(View v) {
            loadingView = v.findViewById(R.id.loading);
            lineGroup = v.findViewById(R.id.line_group);
            downloadSwitch = (SwitchButton) v.findViewById(R.id.downloadable);
            // Set before the listener is attached, so this default does not run the handler.
            downloadSwitch.setChecked(true);
            downloadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The switch means "downloadable", so checked maps to disable_download 0 and
                    // unchecked to 1.
                    setting.shareAction.disable_download = b ? 0 : 1;
                    // With passwordCheck false, validateAndSubmit returns at once, so this only
                    // records the change in shareAction.
                    setting.validateAndSubmit(false, null);
                }
            });
            passwordText = (TextView) v.findViewById(R.id.password);
            diedLineLayout = v.findViewById(R.id.lin_setdiedLine);
            diedLineLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setting.showDatePicker(null);
                }
            });
            setting.dateTimeSet = (DateTimeSet) v.findViewById(R.id.dateset);
            setting.dateTimeSet.setOnDateTimeChangedListener(new OnDateTimeChangedListener() {
                @Override
                public void onDateTimeChanged(int year, int month, int day) {
                    // Editing the field hides the keyboard and reopens the picker, so the date
                    // always comes from the picker.
                    SystemHelper.hideSoftInput(setting.dateTimeSet);
                    setting.showDatePicker(null);
                }

                @Override
                public void onDateTimeCleared() {
                    // Clearing the date stores the literal never_expire, which isDueTimeValid
                    // accepts.
                    setting.shareAction.due_time = "never_expire";
                    setting.validateAndSubmit(false, null);
                }
            });
            diedLineSwitch = (SwitchButton) v.findViewById(R.id.died_line);
            diedLineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        diedLineLayout.setVisibility(View.VISIBLE);
                        setting.animateExpandCollapse(diedLineLayout, 0);
                    } else {
                        setting.animateExpandCollapse(diedLineLayout, 1);
                        // Turning the deadline off drops any chosen date by resetting it to
                        // never_expire.
                        setting.shareAction.due_time = "never_expire";
                        setting.validateAndSubmit(false, null);
                    }

                }
            });
            setPasswordLayout = (RelativeLayout) v.findViewById(R.id.lin_setpassword);
            setPasswordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setting.showPasswordSetDialog(null);
                }
            });
            passwordSwitch = (SwitchButton) v.findViewById(R.id.enable_password);
            passwordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        setPasswordLayout.setVisibility(View.VISIBLE);
                        setting.animateExpandCollapse(setPasswordLayout, 0);
                    } else {
                        setting.animateExpandCollapse(setPasswordLayout, 1);
                        // Turning the password off clears the flag and the displayed text, but
                        // leaves shareAction.password as it was.
                        setting.shareAction.password_protected = false;
                        passwordText.setText(setting.getString(R.string.notset));
                        setting.validateAndSubmit(false, null);
                    }
                }
            });

            openAllLayout = (RelativeLayout) v.findViewById(R.id.open_all);
            openAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection runs in a Runnable posted 10 ms later rather than inside the
                    // click handler.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openAllLayout.invalidate();
                            selectAccess(openAllLayout);
                        }
                    }, 10);
                }
            });
            openGroupLayout = (RelativeLayout) v.findViewById(R.id.open_group);
            openGroupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openAllLayout.invalidate();
                            selectAccess(openGroupLayout);
                        }
                    }, 10);
                }
            });
            openGroupDesc = v.findViewById(R.id.open_group_desc);
            UserInfo contact = SettingProvider.getContact(setting.getActivity());
            // The company-only option is offered only for enterprise users sharing their own enterprise's items
            boolean ex_allowed = false;
            if (contact != null && !contact.isPersonal_user() && setting.item != null && setting.item.getOwned_by() != null && setting.item.getOwned_by().getEnterprise_id() == contact.getEnterprise_id() && !ModuleConfig.disableGroupShare) {
                ex_allowed = true;
            }
            // One visibility state drives the divider, the company row and its description
            // together.
            int state = ex_allowed ? View.VISIBLE : View.GONE;
            lineGroup.setVisibility(state);
            openGroupLayout.setVisibility(state);
            openGroupDesc.setVisibility(state);
        }

        /**
         * Sets the target's checkbox and clears the other so only one access row shows as checked;
         * the action's access becomes open or company to match. Both rows reuse the id
         * group_check, looked up within each row.
         */
        public synchronized void selectAccess(View target) {

            CheckBox allCheck = (CheckBox) openAllLayout.findViewById(R.id.group_check);
            if (target == openAllLayout) {
                setting.shareAction.access = Access.open;
                setting.validateAndSubmit(false, null);
                allCheck.setChecked(true);
            } else {
                allCheck.setChecked(false);
            }
            CheckBox groupCheck = (CheckBox) openGroupLayout.findViewById(R.id.group_check);
            if (target == openGroupLayout) {
                setting.shareAction.access = Access.company;
                groupCheck.setChecked(true);
                setting.validateAndSubmit(false, null);
            } else {
                groupCheck.setChecked(false);
            }
        }


        public void bindShareAction(DataTypes.ShareAction shareAction) {
            // A due time counts as set only when it is non-null, non-empty, not the localized
            // "never" text and not never_expire; anything else clears the date and collapses the
            // row.
            if (shareAction.due_time != null && !"".equals(shareAction.due_time) && !setting.getString(R.string.never).equalsIgnoreCase(shareAction.due_time) && !"never_expire".equalsIgnoreCase(shareAction.due_time)) {
                setting.dateTimeSet.setText(shareAction.due_time);
                diedLineLayout.setVisibility(View.VISIBLE);
                diedLineSwitch.setChecked(true);
            } else {
                setting.dateTimeSet.clearDate();
                diedLineLayout.setVisibility(View.GONE);
                diedLineSwitch.setChecked(false);
            }
            if (shareAction.password_protected) {
                // The real password is never shown; the row shows a fixed mask, which the not-set
                // checks treat as a value.
                passwordText.setText("******");
                setPasswordLayout.setVisibility(View.VISIBLE);
                passwordSwitch.setChecked(true);
            } else {
                passwordText.setText(setting.getString(R.string.notset));
                setPasswordLayout.setVisibility(View.GONE);
                passwordSwitch.setChecked(false);
            }
            // Any positive disable_download turns the "downloadable" switch off.
            if (shareAction.disable_download > 0) {
                downloadSwitch.setChecked(false);
            } else {
                downloadSwitch.setChecked(true);
            }
            // Every access other than open selects the company row.
            if (shareAction.access == Access.open) {
                selectAccess(openAllLayout);
            } else {
                selectAccess(openGroupLayout);
            }
        }

        /**
         * True only when the password switch is on but the row shows empty text or the "not set"
         * string.
         */
        public boolean isPasswordNotSet() {

            if (passwordSwitch.isChecked()) {
                String password = passwordText.getText().toString().trim();
                if ("".equals(password) || setting.getString(R.string.notset).equals(password)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Same test as isPasswordNotSet, but on failure shows the continue dialog and returns
         * false; the caller then waits for listener or callback from that dialog.
         */
        public boolean checkPassword(OnShareContinueListener listener, OnUpdateActionCallback callback) {
            if (passwordSwitch.isChecked()) {
                String password = passwordText.getText().toString().trim();
                if ("".equals(password) || setting.getString(R.string.notset).equals(password)) {
                    setting.showContinueDialog(setting.getString(R.string.password_notset_continue), listener, callback);
                    return false;
                }
            }
            return true;
        }

        /**
         * True only when the deadline switch is on and the date field is empty or shows the
         * "never" or "not set" string.
         */
        public boolean isDueTimeNotSet() {
            if (diedLineSwitch.isChecked()) {
                String due_date = setting.dateTimeSet.getText();
                if ("".equals(due_date) || setting.getString(R.string.never).equals(due_date) || setting.getString(R.string.notset).equals(due_date)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * On a missing date, shows the continue dialog and returns false so the caller stops
         * there.
         */
        public boolean checkDueTime(OnShareContinueListener listener, OnUpdateActionCallback callback) {
            if (diedLineSwitch.isChecked()) {
                String due_date = setting.dateTimeSet.getText();
                if ("".equals(due_date) || setting.getString(R.string.never).equals(due_date) || setting.getString(R.string.notset).equals(due_date)) {
                    setting.showContinueDialog(setting.getString(R.string.diedline_notset_continue), listener, callback);
                    return false;
                }
            }
            return true;
        }

    }

    /**
     * The message string also selects the follow-up: a result on the password prompt opens the
     * password dialog, one on the deadline prompt opens the date picker, both with the same
     * callback. Cancelling calls listener.onContinue so the check chain goes on without that
     * value.
     */
    final void showContinueDialog(final String actionKey, final OnShareContinueListener listener, final OnUpdateActionCallback callback) {

        ((BaseActivity) getActivity()).showPopDialog(actionKey, getString(R.string.setting), getString(R.string.ok), new SimplePopDialogCallBack(new Bundle()) {
            @Override
            public void onResult(int which, String data) {
                if (getString(R.string.password_notset_continue).equals(actionKey)) {
                    showPasswordSetDialog(callback);
                } else if (getString(R.string.diedline_notset_continue).equals(actionKey)) {
                    showDatePicker(callback);
                }

            }

            @Override
            public void onCancel() {
                listener.onContinue();
            }
        });
    }

    /**
     * Kept so a second expired notice is not stacked on one still visible.
     */
    BaseMessageBox expiredBox;

    final void showExpiredDialog(final OnUpdateActionCallback callback) {
        // A new box is created only when none exists or the previous one is no longer visible.
        if (expiredBox == null || !expiredBox.isVisible()) {
            expiredBox = MessageBoxFactory.createAlertBoxWithListener(getString(R.string.tips), getString(R.string.setting), ALERT_TYPE.ERROR, getString(R.string.share_link_invalid_and_reset_end_date), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expiredBox.dismiss();
                    // Dismissing leads straight to the date picker, carrying the callback so a
                    // chosen date can still complete the submit.
                    showDatePicker(callback);
                }
            });
            expiredBox.show(getChildFragmentManager(), "expired");
        }

    }

    /**
     * Shows the loading dialog first; MessageBoxFactory.isProgressShowing then blocks
     * validateAndSubmit from starting a second submit.
     */
    protected void submitShareInfo(OnUpdateActionCallback callback) {
        MessageBoxFactory.showLoading(getActivity(), getString(R.string.changing_premission_setting));
        // An expired or unparsable-null date is sent as never_expire rather than being rejected.
        if (!isDueTimeValid(shareAction.due_time)) {
            shareAction.due_time = "never_expire";
        }
        if (callback != null) {
            TaskBuilder.getInstance().startTask(new EditShareInfoTask(this, callback));
        } else {
            TaskBuilder.getInstance().startTask(new EditShareInfoTask(this));
        }
    }

    public interface OnUpdateActionCallback {
        void onUpdated(boolean hasChanged, String url);

        void onNoChange();
    }

    /**
     * Returns immediately unless passwordCheck is true. Then an invalid date leads to the expired
     * dialog; an unchanged action with no enabled-but-empty deadline or password reports
     * onNoChange; otherwise, unless a submit is already loading, the checks run and end in
     * submitShareInfo.
     */
    public void validateAndSubmit(boolean passwordCheck, final OnUpdateActionCallback callback) {
        if (!passwordCheck) return;
        if (!isDueTimeValid(shareAction.due_time)) {
            showExpiredDialog(callback);
        } else if (!isShareActionChanged() && !taskHolder.isPasswordNotSet() && !taskHolder.isDueTimeNotSet()) {
            if (callback != null) callback.onNoChange();
        } else if (isDueTimeValid(shareAction.due_time)) {
            if (!MessageBoxFactory.isProgressShowing())
                checkConditions(true, true, new OnShareContinueListener() {
                    @Override
                    public void onContinue() {
                        submitShareInfo(callback);
                    }
                }, callback);
        } else {
            showExpiredDialog(callback);
        }


    }

    /**
     * Checks run as a chain: due time first, then password. A failed check shows a dialog whose
     * "continue" re-enters here with the passed step switched off, e.g. (true, true) fails on the
     * date, continue calls (false, true), which checks only the password, then (false, false)
     * reaches listener.onContinue.
     */
    protected void checkConditions(final boolean checkDueTime, final boolean checkPassword, final OnShareContinueListener listener, final OnUpdateActionCallback callback) {

        if (!checkDueTime || taskHolder.checkDueTime(new OnShareContinueListener() {
            @Override
            public void onContinue() {
                checkConditions(false, true, listener, callback);
            }
        }, callback)) {
            if (!checkPassword || taskHolder.checkPassword(new OnShareContinueListener() {
                @Override
                public void onContinue() {
                    checkConditions(false, false, listener, callback);
                }
            }, callback)) {
                listener.onContinue();
            }
        }

    }

    protected boolean isShareActionChanged() {
        // Expects the arguments to hold the original action under ShareAction; the answer depends
        // on ShareAction.equals.
        DataTypes.ShareAction oldShareAction = (DataTypes.ShareAction) getArguments().getSerializable("ShareAction");
        if (oldShareAction.equals(shareAction)) {
            return false;
        }
        return true;
    }

    /**
     * Background task that sends shareAction for the item and hands the outcome back through the
     * fragment's fields.
     */
    static class EditShareInfoTask extends BaseProcessable {

        final PermissionsSetting setting;
        OnUpdateActionCallback callback;

        public EditShareInfoTask(PermissionsSetting setting) {
            this.setting = setting;
        }

        public EditShareInfoTask(PermissionsSetting setting, OnUpdateActionCallback callback) {
            this.setting = setting;
            this.callback = callback;
        }

        @Override
        protected Object process(Bundle params) {
            // Folders go to shareFolder and everything else to shareFile; both receive the
            // fragment as the third argument.
            if (setting.getActivity() != null && setting.item.isFolder()) {
                setting.shareResponse = NetworkManager.initInstance(setting.getActivity()).shareFolder(setting.item.getId().longValue(), setting.shareAction, setting);
            } else {
                setting.shareResponse = NetworkManager.initInstance(setting.getActivity()).shareFile(setting.item.getId().longValue(), setting.shareAction, setting);
            }
            // Keeps the local link object in step with what was just sent, whether or not a
            // response came back.
            if (setting.sharedLink != null && setting.shareAction != null) {
                setting.sharedLink.updateByAction(setting.shareAction);
            }
            if (setting.shareResponse != null) {
                LibraryService.getInstance(setting.getActivity()).setItemState(setting.item, true);
            }
            // The Boolean result is true only when a response arrived; deliverResult passes it on
            // as hasChanged.
            return setting.shareResponse != null;
        }

        @Override
        protected void deliverResult(final Object data) {
            // Skips delivery once the activity is gone, finishing or the fragment detached, since
            // the UI calls below need them.
            if (setting.getActivity() != null && !setting.getActivity().isFinishing() && !setting.isDetached()) {
                setting.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without a callback or a response, nothing is shown or reported.
                        if (callback != null && setting.shareResponse != null) {
                            MessageBoxFactory.showSuccessState(setting.getString(R.string.permission_setting_has_update), new OnLoadingDialogDismissedListener() {
                                @Override
                                public void onDismissed() {
                                    // The callback fires only after the success notice is
                                    // dismissed; the URL is built from the response and the
                                    // configured server address.
                                    callback.onUpdated(((Boolean) data).booleanValue(), setting.shareResponse.getShareUrl(ServiceConfig.getServerUrl()));
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Null is invalid, never_expire is always valid, and any other string is valid only if its
     * parsed date is not expired.
     */
    protected boolean isDueTimeValid(String due_time) {
        return due_time != null && ("never_expire".equals(due_time) || !Utils.isExpired(Utils.parseDate(due_time)));
    }

    @Override
    public boolean handleException(NetworkException e) {
        // An invalid_request_data error is reported as handled here and not passed to the base
        // class.
        if (e.getExceptionType() == NetExcep.invalid_request_data) {
            return true;
        }
        return super.handleException(e);
    }

    public DataTypes.SharedLink getSharedLink() {
        return sharedLink;
    }

    private PasswordSetDialog passwordDialog;

    private DatePickerDialog datePickerDialog;

    protected void showPasswordSetDialog(final OnUpdateActionCallback callback) {
        // Reuses the guard used for the expired box so only one password dialog is on screen at a
        // time.
        if (passwordDialog == null || !passwordDialog.isVisible()) {
            passwordDialog = new PasswordSetDialog();
            passwordDialog.setOnPasswordSetListener(new PasswordSetDialog.OnPasswordSetListener() {
                @Override
                public void onPasswordSet(String password) {
                    taskHolder.passwordText.setText("******");
                    shareAction.password = password;
                    shareAction.password_protected = true;
                    // Without a callback this only records the password; with one, only the
                    // password check runs before submitting, since the date was handled on the way
                    // here.
                    if (callback == null) validateAndSubmit(false, null);
                    else checkConditions(false, true, new OnShareContinueListener() {
                        @Override
                        public void onContinue() {
                            submitShareInfo(callback);
                        }
                    }, callback);

                }
            });
            passwordDialog.show(getChildFragmentManager(), getString(R.string.setpassword));
        }
    }

    /**
     * Always returns RESULT_OK; the link and an edit operation flag are added only when a link
     * exists.
     */
    protected void finishWithResult() {
        Intent intent = new Intent();
        Bundle bd = new Bundle();
        if (getSharedLink() != null) {
            sharedLink = getSharedLink();
            bd.putSerializable("SharedLink", sharedLink);
            bd.putString("operation", "edit");
        }
        intent.putExtras(bd);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().supportFinishAfterTransition();
    }

    /**
     * Returns true when a save prompt was shown, i.e. the action changed or an enabled deadline or
     * password has no value; the caller must then not close the screen itself. onResult closes
     * without saving.
     */
    public boolean confirmUnsavedChanges(final OnUpdateActionCallback callback) {
        boolean hasShown = isShareActionChanged() || taskHolder.isPasswordNotSet() || taskHolder.isDueTimeNotSet();
        if (hasShown) {
            ((BaseActivity) getActivity()).showPopDialog(getString(R.string.sure_save_edit), getString(R.string.not_save), getString(R.string.save), new SimplePopDialogCallBack(new Bundle()) {
                @Override
                public void onResult(int which, String data) {
                    getActivity().supportFinishAfterTransition();
                }

                @Override
                public void onCancel() {
                    // Saving runs the full check chain first; after it, only a real change is
                    // submitted, and a successful update closes with the link as result.
                    checkConditions(true, true, new OnShareContinueListener() {
                        @Override
                        public void onContinue() {
                            if (isShareActionChanged()) {
                                submitShareInfo(new OnUpdateActionCallback() {
                                    @Override
                                    public void onUpdated(boolean hasChanged, String url) {
                                        finishWithResult();
                                    }

                                    @Override
                                    public void onNoChange() {
                                    }
                                });
                            } else {
                                getActivity().supportFinishAfterTransition();
                            }
                        }
                    }, callback);
                }
            });

        }
        return hasShown;
    }

    /**
     * Assigned by ShareTaskHolder.initViews and read by the picker, the holder and the not-set
     * checks.
     */
    DateTimeSet dateTimeSet;

    public void showDatePicker(final OnUpdateActionCallback callback) {
        DateTime currentTime = DateTime.now();
        DateTime d = DateTime.now();
        // The picker opens on the stored due date when there is one, otherwise on today;
        // never_expire is excluded because it is not a date.
        if (shareAction != null && shareAction.due_time != null && !"never_expire".equals(shareAction.due_time))
            d = DateTime.parse(shareAction.due_time);
        datePickerDialog = DatePickerDialog.newInstance(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                // The picker month is zero-based: opening on March passes 3 - 1 = 2, and a chosen
                // month 2 is stored as 2 + 1 = 3.
                dateTimeSet.setDate(year, monthOfYear + 1, dayOfMonth);
                if (shareAction != null) {
                    shareAction.due_time = dateTimeSet.getText();
                    // Only a picker opened with a callback submits right away; without one,
                    // validateAndSubmit gets false and returns, leaving just the new date in
                    // shareAction.
                    validateAndSubmit(callback != null, callback);
                }
            }
        }, d.getYear(), d.getMonthOfYear() - 1, d.getDayOfMonth(), false);
        // Years run from the current year to 100 years ahead.
        datePickerDialog.setYearRange(currentTime.getYear(), currentTime.getYear() + 100);
        datePickerDialog.setMinDate(currentTime.getYear(), currentTime.getMonthOfYear(), currentTime.getDayOfMonth());
        datePickerDialog.show(getChildFragmentManager(), "dataSelected");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the working action and last response, which onCreate reads back when the fragment
        // is recreated.
        outState.putSerializable("ShareAction", shareAction);
        outState.putSerializable("ShareResponse", shareResponse);
        super.onSaveInstanceState(outState);
    }
}

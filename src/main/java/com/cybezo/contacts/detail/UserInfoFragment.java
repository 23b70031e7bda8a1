/*
 * Shows and edits the signed-in user's profile screen: avatar, display name, login name, the other
 * contact channel (phone or email), company and storage use. The fragment owns the current
 * UserInfo. It restores it in onCreate, hands it to UserInfoHolder to fill the views and wire row
 * clicks, and saves it back on state save. Network work runs through TaskBuilder as
 * BaseProcessable subclasses (account refresh, name update, logout), and each deliverResult checks
 * that the activity is still alive and moves to the UI thread before touching views. Avatar
 * changes go from the picker or camera result, through a background image-preparation task, to a
 * local preview, then to an upload whose listener installs the server key. Logging out, whether
 * confirmed by the user or forced by an authentication failure, resets shared singletons and
 * finishes the activity.
 */
package com.cybezo.contacts.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.CybezoApplication;
import com.cybezo.CybezoRedirector;
import com.cybezo.baseutils.ImageUtil;
import com.cybezo.baseutils.SystemPermissionHelper;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.dialog.BaseEditTextMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.UserDetailAvatarDialog;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.imagechoose.ImageSelectedActivity;
import com.cybezo.model.Contact;
import com.cybezo.model.UserInfo;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.security.lock.LockManager;
import com.cybezo.shortcutbadger.BadgeNumberSender;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.utils.Utils;
import com.cybezo.zsyp.R;
import com.renvanix.TransportManagerNew;
import com.renvanix.task.UploadProfilePicTask;

import java.util.ArrayList;

public class UserInfoFragment extends BaseFragment {
    /**
     * Created in onCreateView, so it is null until the view exists; setAvatarFromPath checks for
     * that.
     */
    UserInfoHolder userInfoHolder;
    /**
     * The model every view binds from. It is replaced by the account refresh and by a user
     * returned under request code 7, mutated by SetUserInfo and the avatar upload, and serialized
     * under "user".
     */
    UserInfo userInfo;
    /**
     * Kept as a field so the dialog's OK listener, built before the box exists, can read its text
     * and dismiss it.
     */
    BaseEditTextMessageBox messageBox;
    /**
     * Built once in onCreate and reused for every account refresh: on activity creation and after
     * every request-code-7 result.
     */
    private GetUserAccountTask getUserAccountTask;
    /**
     * One instance serves every name edit; its name field carries the last submitted name from
     * process to deliverResult.
     */
    SetUserInfo setUserInfoTask;
    /**
     * Overlay shown while an avatar upload or name update runs; each completion path sets it back
     * to GONE.
     */
    View loadingView;

    /**
     * Only dialog result code 1 proceeds. The isProgressShowing check keeps a second tap from
     * starting another logout while the "exiting" dialog is up, and logoutAndExit later dismisses
     * that dialog.
     */
    final void showExitConfirm() {
        ((BaseActivity) getActivity()).showPopDialog(baseActivity.getString(R.string.confirm_exit_or_not),
                baseActivity.getString(R.string.ok), baseActivity.getString(R.string.cancel),
                new SimplePopDialogCallBack(new Bundle()) {
                    @Override
                    public void onResult(int dialogResultCode, String dialogResultMessage) {
                        if (dialogResultCode == 1) {
                            if (!MessageBoxFactory.isProgressShowing()) {
                                MessageBoxFactory.showLoading(getActivity(), baseActivity.getString(R.string.exiting));
                                TaskBuilder.getInstance().startTask(new LoginOutTask(UserInfoFragment.this), args);
                            }
                        }
                    }
                });
    }


    /**
     * The upload starts before the preview so the request is in flight at once. The local file is
     * then shown decoded at 100x100 until uploadProfilePic's success callback swaps in the image
     * for the server key.
     */
    final void setAvatarFromPath(String path) {
        uploadProfilePic(path);
        loadingView.setVisibility(View.VISIBLE);
        if (userInfoHolder != null && userInfoHolder.avatarView != null) {
            userInfoHolder.avatarView.setImageBitmap(ImageUtil.decodeFile(getActivity(), path, 100, 100));
        }
    }

    /**
     * Must run on the UI thread. LoginOutTask reaches it through runOnUiThread, handleException
     * calls it directly. The progress dialog is dismissed first, then shared state is reset
     * (transport, image loader cache, launcher badge set to 0), then the application session ends,
     * and finally the activity finishes.
     */
    final void logoutAndExit() {
        MessageBoxFactory.dismissProgressDialog();
        TransportManagerNew.destroy();
        ImageLoaderHelper.resetInstance();
        BadgeNumberSender.setBadgeNumber(getActivity(), 0);
        ((CybezoApplication) getActivity().getApplication()).logoutQuietly();
        getActivity().supportFinishAfterTransition();
    }

    /**
     * UserPicHandleTask may hand back a different path than it was given, so the callback uses its
     * own argument. The work is posted to the UI thread, and a file that no longer exists is
     * dropped without a preview or upload.
     */
    private void handleAvatarPath(String path) {
        TaskBuilder.getInstance().startTask(new UserPicHandleTask(path) {
            @Override
            protected void onPicReady(final String path) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (SystemHelper.fileExists(path)) {
                            setAvatarFromPath(path);
                        }
                    }
                });
            }
        });
    }

    public UserInfo getUser() {
        return userInfo;
    }

    /**
     * Both listener callbacks check getActivity() because the fragment may be detached by the time
     * the upload finishes; with no activity the result is dropped and loadingView stays as it is.
     */
    protected void uploadProfilePic(String path) {
        UploadProfilePicTask task = new UploadProfilePicTask(getActivity(), path);
        task.setOnProfileUpdateListener(new UploadProfilePicTask.OnProfileUpdateListener() {
            @Override
            public void onUpdateFailed() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                            MessageBoxFactory.showInfoToast(baseActivity, baseActivity.getString(R.string.update_avatar_fail));
                        }
                    });
                }
            }

            @Override
            public void onUpdateSuccess(final String profilePicKey) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                            MessageBoxFactory.showInfoToast(baseActivity, baseActivity.getString(R.string.update_avatar_success));
                            // The key is stored on the model before redisplay, so a later
                            // onSaveInstanceState or bindUser uses the new picture.
                            userInfo.setProfile_pic_key(profilePicKey);
                            // The placeholder is set first so the preview bitmap does not linger
                            // while the loader fetches the uploaded image.
                            userInfoHolder.avatarView.setImageResource(R.drawable.contacts_figure_default);
                            ImageLoaderHelper.getInstance(getActivity()).displayAvatar(userInfoHolder.avatarView,
                                    profilePicKey, userInfo.getId());
                        }
                    });
                }
            }
        });
        TaskBuilder.getInstance().startTask(task);
    }

    @Override
    public boolean handleException(NetworkException e) {
        boolean result;
        if ((e != null && NetworkException.NetExcep.authentication_failed == e.getExceptionType())) {
            logoutAndExit();
            result = true;
        } else {
            result = super.handleException(e);
        }
        return result;
    }

    @Override
    protected String getPageName() {
        return "UserInfo";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Refreshes account data from the server each time the activity is created; the task
        // always exists here because onCreate builds it.
        super.onActivityCreated(savedInstanceState);
        if (getUserAccountTask != null) {
            TaskBuilder.getInstance().startTask(getUserAccountTask);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> images = data.getStringArrayListExtra("SelectedImages");
                if (images != null && images.size() > 0) {
                    handleAvatarPath(images.get(0));
                }
            }
        } else if (0 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (ThirdPartyRedirect.captureUri != null) {
                    Cursor cursor = getActivity().getContentResolver().query(ThirdPartyRedirect.captureUri, null, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        String imgPath = cursor.getString(1);
                        cursor.close();
                        handleAvatarPath(imgPath);
                    }
                }
            }
        } else if (28 != requestCode && 7 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the returned user replaces the model, is persisted through
                // SettingProvider and is rebound.
                userInfo = (UserInfo) data.getSerializableExtra("user");
                SettingProvider.saveContact(getActivity(), userInfo);
                userInfoHolder.bindUser(userInfo);
            }
            // The server refresh runs whatever the result code, so a cancelled screen still
            // resyncs.
            if (getUserAccountTask != null) {
                TaskBuilder.getInstance().startTask(getUserAccountTask);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("user")) {
            userInfo = (UserInfo) savedInstanceState.getSerializable("user");
        } else {
            Bundle b = getArguments();
            if (b.containsKey("user")) {
                userInfo = (UserInfo) b.getSerializable("user");
            }
        }
        setUserInfoTask = new SetUserInfo(this);
        getUserAccountTask = new GetUserAccountTask(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The holder constructor already binds views. loadingView is hidden before the first bind,
        // so it only appears once an upload or name update starts.
        View containerView = inflater.inflate(R.layout.settingitem, null);
        userInfoHolder = new UserInfoHolder(this, baseActivity, containerView);
        loadingView = containerView.findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        userInfoHolder.bindViews(containerView);
        userInfoHolder.bindUser(userInfo);
        return containerView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (userInfo != null) {
            outState.putSerializable("user", userInfo);
        }
    }

    /**
     * Fetches account info off the UI thread. A null response becomes false, which deliverResult
     * ignores because it is not a Contact.
     */
    static class GetUserAccountTask extends BaseProcessable {
        final UserInfoFragment fragment;

        GetUserAccountTask(UserInfoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Object process(Bundle args) {
            Object result = NetworkManager.initInstance(fragment.getActivity()).getAccountInfo(fragment);
            if (result == null) {
                result = false;
            }
            return result;
        }

        @Override
        protected void deliverResult(final Object result) {
            // Only Contact results are used, and they are cast to UserInfo. The update is skipped
            // if the activity is gone or finishing.
            if (result != null && result instanceof Contact) {
                if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The model is replaced, rebound and then persisted, so the stored
                            // contact matches what the screen shows.
                            fragment.userInfo = (UserInfo) result;
                            fragment.userInfoHolder.bindUser(fragment.userInfo);
                            SettingProvider.saveContact(fragment.getActivity(), fragment.userInfo);
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs the server logout in the background. Only a true result, with the activity alive and
     * the fragment attached, leads to logoutAndExit on the UI thread.
     */
    static class LoginOutTask extends BaseProcessable {
        final UserInfoFragment fragment;

        LoginOutTask(UserInfoFragment fragment) {

            this.fragment = fragment;
        }

        @Override
        protected Object process(Bundle args) {
            return NetworkManager.initInstance(fragment.getActivity()).logout(fragment.getActivity(), fragment);
        }

        @Override
        protected void deliverResult(Object result) {
            if ((Boolean) result) {
                if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && !fragment.isDetached()) {
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fragment.logoutAndExit();
                        }
                    });
                }
            }
        }
    }

    /**
     * Sends a new display name to the server. The name is read from the "name" key of the task
     * Bundle built by the name-edit dialog; without that key nothing is sent and the result is
     * false.
     */
    static class SetUserInfo extends BaseProcessable {
        String name;
        private String nameCache;
        final UserInfoFragment fragment;

        SetUserInfo(UserInfoFragment fragment) {

            this.fragment = fragment;
        }

        @Override
        protected Object process(Bundle args) {
            Object result = false;
            if (args.containsKey("name")) {
                String name = args.getString("name");
                this.name = name;
                nameCache = null;
                // The local model takes the new name before the server call returns, so it already
                // holds that name whatever the server answers.
                fragment.userInfo.setName(name);
                result = NetworkManager.initInstance(fragment.getActivity()).updateUserName(name, fragment);
            }
            return result;
        }

        @Override
        protected void deliverResult(final Object o) {
            // The toast and the name update happen only when the result is Boolean true.
            // loadingView is hidden in every case, provided the activity is alive and the fragment
            // attached.
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && !fragment.isDetached()) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (o != null && (o instanceof Boolean)) {
                            if ((Boolean) o) {
                                MessageBoxFactory.showInfoToast(fragment.getActivity(), fragment.baseActivity.getString(R.string.update_success));
                                // The submitted name is shown directly. bindUser is only a
                                // fallback for when no name was ever set.
                                if (name != null) {
                                    if (name != null) {
                                        fragment.userInfoHolder.setNameText(name);
                                    }
                                } else {
                                    fragment.userInfoHolder.bindUser(fragment.userInfo);
                                }
                            }
                        }
                        fragment.loadingView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Holds the profile screen's views, fills them from a UserInfo and wires row clicks back to
     * the fragment. It reads fragment.userInfo directly for click decisions.
     */
    static class UserInfoHolder {
        TextView nameView;
        ImageView avatarView;
        private TextView loginNameView;
        private TextView phoneView;
        private TextView companyView;
        private TextView serverSpaceView;
        private TextView phoneLabelView;
        private ProgressBar spaceProgress;
        private View photoRow;
        private View nameRow;
        private View phoneRow;
        private View logoutRow;
        private View companyRow;
        private View companyDetailRow;

        UserDetailAvatarDialog avatarDialog;
        final UserInfoFragment fragment;

        /**
         * The context argument is not kept; views are looked up right away from the container.
         */
        public UserInfoHolder(final UserInfoFragment fragment, Context context, View container) {
            this.fragment = fragment;
            bindViews(container);
        }

        /**
         * Looks up every view and attaches the click handlers for logout, name edit and photo
         * change. Running it again re-finds the views and replaces those listeners.
         */
        void bindViews(View containerView) {
            avatarView = (ImageView) containerView.findViewById(R.id.img_contact);
            nameView = (TextView) containerView.findViewById(R.id.name);
            phoneView = (TextView) containerView.findViewById(R.id.phone);
            phoneLabelView = (TextView) containerView.findViewById(R.id.tv_phone);
            loginNameView = (TextView) containerView.findViewById(R.id.login_name);

            companyView = (TextView) containerView.findViewById(R.id.complany);
            serverSpaceView = (TextView) containerView.findViewById(R.id.server_space);
            spaceProgress = (ProgressBar) containerView.findViewById(R.id.space_progress);

            companyRow = containerView.findViewById(R.id.lin_comp);
            companyDetailRow = containerView.findViewById(R.id.h_lin_comp);
            logoutRow = containerView.findViewById(R.id.lin_loginOut);

            logoutRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.showExitConfirm();
                }
            });
            phoneRow = containerView.findViewById(R.id.lin_phone);
            nameRow = containerView.findViewById(R.id.lin_name);
            nameRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit box opens pre-filled with the name currently on screen, not the
                    // model's name.
                    fragment.messageBox = MessageBoxFactory.createEditTextBox(fragment.getString(R.string.update_name),
                            fragment.getString(R.string.ok), fragment.getString(R.string.cancel), nameView.getText().toString(),
                            "", 1, 30, null, new OnClickListener() {
                                @Override
                                public void onClick(View v) { // ok button
                                    String content = fragment.messageBox.getEditText().getText().toString();
                                    // Empty input does nothing and the box stays open. An invalid
                                    // name shows a toast and also leaves it open for correction.
                                    if (content != null && !"".equals(content)) {
                                        if (!Utils.isValidName(content)) {
                                            String errorTips = fragment.baseActivity.getString(R.string.name_cant_contain_characters) + " " + fragment.getString(R.string.user_name_not_support_characters);
                                            MessageBoxFactory.showInfoToast(fragment.getActivity(), errorTips);
                                        } else {
                                            Bundle data = new Bundle();
                                            data.putString("name", content);
                                            // The task starts before the box closes. The loading
                                            // overlay shown next is cleared by
                                            // SetUserInfo.deliverResult.
                                            TaskBuilder.getInstance().startTask(fragment.setUserInfoTask, data);
                                            fragment.messageBox.dismiss();
                                            fragment.loadingView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }, null);

                    fragment.messageBox.show(fragment.getChildFragmentManager(), "update_name");
                }
            });

            photoRow = containerView.findViewById(R.id.lin_photo);
            photoRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new avatar menu is built only when none is showing, so repeated taps do
                    // not stack dialogs.
                    if (avatarDialog == null || !avatarDialog.isVisible()) {
                        avatarDialog = new UserDetailAvatarDialog(new UserDetailAvatarDialog.OnMenuItenClickListener() {
                            @Override
                            public void onMenuItemClick(View v, int position) {
                                // Position 0 opens the gallery with request code 1, position 1 the
                                // camera with request code 0, and these must match the
                                // onActivityResult branches. The camera opens only after
                                // permission is granted, and LockManager is told to skip the lock
                                // for this activity class first.
                                if (position == 0) {
                                    Intent intent = new Intent(fragment.getActivity(), ImageSelectedActivity.class);
                                    intent.putExtra("singleSelected", true);
                                    fragment.startActivityForResult(intent, 1);
                                } else if (position == 1) {
                                    SystemPermissionHelper.requestCameraPermission(fragment.baseActivity, new SystemPermissionHelper.RequestResultListener() {
                                        @Override
                                        public void onRequestResult(boolean granted) {
                                            if (granted) {
                                                LockManager.getInstance().skipLockFor(fragment.getActivity().getClass());
                                                ThirdPartyRedirect.captureImage(fragment, 0);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        avatarDialog.show(fragment.getFragmentManager(), "detail_avatar");
                    }
                }
            });
        }

        /**
         * Sets the placeholder, then asks the image loader for the avatar by key and user id. The
         * login name row shows email for email logins and phone otherwise. The second row shows
         * the other channel with its label swapped, so an email login gets the phone under the
         * mobile label.
         */
        public void bindUser(UserInfo theUser) {
            if (avatarView != null) {
                avatarView.setImageResource(R.drawable.contacts_figure_default);
                ImageLoaderHelper imageLoaderHelper = ImageLoaderHelper.getInstance(fragment.getActivity());
                imageLoaderHelper.displayAvatar(avatarView, theUser.getProfile_pic_key(), theUser.getId());
            }
            setNameText(theUser.getName());
            loginNameView.setText(theUser.isLoginByEmail() ? theUser.getEmail() : theUser.getPhone());
            if (theUser.isLoginByEmail()) {
                phoneLabelView.setText(fragment.getString(R.string.mobile_phone));
                setPhoneText(theUser.getPhone(), theUser.getIs_phone_verified(), theUser.isIs_demo_user());
            } else {
                phoneLabelView.setText(fragment.getString(R.string.mailbox));
                setPhoneText(theUser.getEmail(), theUser.getIs_email_verified(), theUser.isIs_demo_user());
            }
            if (companyView != null && companyRow != null) {
                // Whether the company rows show is decided by the stored contact from
                // SettingProvider, not by theUser.
                if (!SettingProvider.getContact(fragment.getActivity()).isPersonal_user()) {// 企业
                    companyView.setText(theUser.company_name);
                    companyRow.setVisibility(View.VISIBLE);
                    if (companyDetailRow != null) {
                        companyDetailRow.setVisibility(View.VISIBLE);
                    }
                } else {
                    companyRow.setVisibility(View.GONE);
                    if (companyDetailRow != null) {
                        companyDetailRow.setVisibility(View.GONE);
                    }
                }
            }
            // Storage text and bar. Example: used 512, total 2048 gives used/total text and
            // 512*100/2048 = 25. Any exception here is printed and leaves the views as already
            // set.
            try {
                String noLimit = fragment.getString(R.string.no_limited);
                String spaceUsedStr;
                if (Long.valueOf(theUser.getSpace_used()) > 0) {
                    spaceUsedStr = Utils.formatSize(theUser.getSpace_used(), noLimit);
                } else {
                    // Used values of zero or below display as the fixed text rather than being
                    // formatted.
                    spaceUsedStr = "0 B";
                }
                int progressValue = 0;
                if (Long.valueOf(theUser.getSpace_total()) > 0) {//防止除0错误
                    serverSpaceView.setText(spaceUsedStr + "/" +
                            Utils.formatSize(theUser.getSpace_total(), noLimit));
                    // Multiplying by 100 before dividing keeps integer precision. Used 1 of
                    // 1000000 still truncates to 0, which the check below raises.
                    progressValue = (int) ((Long.valueOf(theUser.getSpace_used()) * 100) / Long.valueOf(theUser
                            .getSpace_total()));
                } else {
                    // A total of zero or less shows the no-limit text, hides the bar and returns,
                    // which also skips the division.
                    serverSpaceView.setText(spaceUsedStr + "/" + noLimit);
                    spaceProgress.setVisibility(View.GONE);
                    return;
                }

                //防止由于精度损失的问题导致进度小于实际应该有的进度
                if (progressValue <= 0 && Long.valueOf(theUser.getSpace_used()) > 0) {
                    // Any nonzero usage shows at least 1% so the bar is never empty while space is
                    // in use.
                    progressValue = 1;
                }
                spaceProgress.setProgress(progressValue);
                spaceProgress.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setNameText(String name) {
            if (nameView != null) {
                nameView.setText(name);
            }
        }

        public void setPhoneText(String phone, boolean isVerified, boolean isVerifiedDemoUser) {
            if (phoneView != null && phoneRow != null) {
                // The row is editable unless the user is a demo user or an SSO enterprise user. On
                // click it opens phone or email editing from the model's login mode, matching what
                // bindUser put in this row.
                boolean isClickable = !isVerifiedDemoUser && !fragment.userInfo.isIs_sso_enterprise();
                if (isClickable) {
                    phoneRow.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (fragment.userInfo.isLoginByEmail()) {
                                CybezoRedirector.startEditPhone(fragment, fragment.userInfo);
                            } else {
                                CybezoRedirector.startEditEmail(fragment, fragment.userInfo);
                            }
                        }
                    });
                }
                phoneRow.setClickable(isClickable);
                // The arrow view follows the clickable state.
                phoneRow.findViewById(R.id.phone_array).setVisibility(isClickable ? View.VISIBLE : View.GONE);
                {
                    // A null or empty value shows a hint instead: "tap to edit" when the row is
                    // clickable, "no content" otherwise. A non-empty unverified value gets the
                    // bracketed need-verify text appended; a verified one appends nothing.
                    StringBuilder s = new StringBuilder(phone == null ? "" : phone);
                    if (s.length() == 0) {
                        if (isClickable) {
                            phoneView.setText(R.string.tips_to_edit);
                        } else {
                            phoneView.setText(R.string.tips_no_content_fill_in);
                        }
                    } else {
                        s.append(isVerified ? "" : fragment.getString(R.string.bracket,
                                fragment.getString(R.string.need_verify)));
                        phoneView.setText(s.toString());
                    }
                }
            }
        }
    }
}

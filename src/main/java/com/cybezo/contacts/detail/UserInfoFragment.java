package com.cybezo.contacts.detail;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.CybezoApplication;
import com.cybezo.baseutils.ImageUtil;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.dialog.BaseEditTextMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.model.UserInfo;
import com.cybezo.network.NetworkException;
import com.cybezo.shortcutbadger.BadgeNumberSender;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;
import com.renvanix.TransportManagerNew;
import com.renvanix.task.UploadProfilePicTask;

import java.util.ArrayList;

/**
 * Screen showing the signed-in user's own profile: avatar, name, phone or email, company and
 * storage usage, plus logout. userInfo is the model every view is bound from and is kept across
 * recreation under the "user" key.
 */
public class UserInfoFragment extends BaseFragment {
    UserInfoHolder userInfoHolder;
    UserInfo userInfo;
    BaseEditTextMessageBox messageBox;
    private GetUserAccountTask getUserAccountTask;
    SetUserInfo setUserInfoTask;
    View loadingView;

    final void showExitConfirm() {
        ((BaseActivity) getActivity()).showPopDialog(baseActivity.getString(R.string.confirm_exit_or_not),
                baseActivity.getString(R.string.ok), baseActivity.getString(R.string.cancel),
                new SimplePopDialogCallBack(new Bundle()) {
                    @Override
                    public void onResult(int dialogResultCode, String dialogResultMessage) {
                        // Result code 1 is the confirm button; any other code leaves the user
                        // signed in.
                        if (dialogResultCode == 1) {
                            // The loading dialog doubles as a guard, so a second confirm while
                            // logout is running starts no second LoginOutTask.
                            if (!MessageBoxFactory.isProgressShowing()) {
                                MessageBoxFactory.showLoading(getActivity(), baseActivity.getString(R.string.exiting));
                                TaskBuilder.getInstance().startTask(new LoginOutTask(UserInfoFragment.this), args);
                            }
                        }
                    }
                });
    }


    /**
     * Upload starts first, then the spinner, then a 100x100 local preview, so the new picture
     * shows before the server answers.
     */
    final void setAvatarFromPath(String path) {
        uploadProfilePic(path);
        loadingView.setVisibility(View.VISIBLE);
        if (userInfoHolder != null && userInfoHolder.avatarView != null) {
            userInfoHolder.avatarView.setImageBitmap(ImageUtil.decodeFile(getActivity(), path, 100, 100));
        }
    }

    /**
     * Local teardown after logout or an auth failure: transfers, image cache and badge count are
     * cleared before the application logs out and the activity closes.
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
     * The picked image is prepared on a worker task; the result is used on the UI thread and only
     * if the file exists.
     */
    private void handleAvatarPath(String path) {
        TaskBuilder.getInstance().startTask(new UserPicHandleTask(path) {
            @Override
            protected void onPicReady(final String path) {
                runOnUiThread2(new Runnable() {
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
     * Both listener callbacks check getActivity() first, because the upload can finish after the
     * fragment has left its activity.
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
                            // The new key is stored in userInfo so a later bindUser loads the same
                            // avatar, and the default picture is set before loading replaces the
                            // local preview.
                            userInfo.setProfile_pic_key(profilePicKey);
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

    /**
     * An authentication failure from any request signs the user out instead of showing an error;
     * other exceptions go to the base handling.
     */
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
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // The account refresh task is queued again each time the activity is created.
        if (getUserAccountTask != null) {
            TaskBuilder.getInstance().startTask(getUserAccountTask);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the gallery picker started from the avatar menu; only the first selected
        // image is used.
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
                userInfo = (UserInfo) data.getSerializableExtra("user");
                SettingProvider.saveContact(getActivity(), userInfo);
                userInfoHolder.bindUser(userInfo);
            }
            if (getUserAccountTask != null) {
                TaskBuilder.getInstance().startTask(getUserAccountTask);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments, so edits made on this screen outlive recreation. The
        // arguments must exist here, because getArguments() is not null-checked.
        if (savedInstanceState != null && savedInstanceState.containsKey("user")) {
            userInfo = (UserInfo) savedInstanceState.getSerializable("user");
        } else {
            Bundle b = getArguments();
            if (b.containsKey("user")) {
                userInfo = (UserInfo) b.getSerializable("user");
            }
        }
        // Both tasks are made once per fragment and reused, so repeated name edits and refreshes
        // share one instance each.
        setUserInfoTask = new SetUserInfo(this);
        getUserAccountTask = new GetUserAccountTask(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindUser needs userInfo to be non-null at this point, because UserInfoHolder reads the
        // user's fields without a null check.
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
}

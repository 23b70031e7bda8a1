package com.cybezo.contacts.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.baseutils.SystemPermissionHelper;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.UserDetailAvatarDialog;
import com.cybezo.imagechoose.ImageSelectedActivity;
import com.cybezo.model.UserInfo;
import com.cybezo.security.lock.LockManager;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.Utils;
import com.cybezo.zsyp.R;

/**
 * Holds the profile rows of one inflated layout and binds a UserInfo to them; click handlers call
 * back into the fragment.
 */
class UserInfoHolder {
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

    public UserInfoHolder(final UserInfoFragment fragment, Context context, View container) {
        this.fragment = fragment;
        bindViews(container);
    }

    /**
     * Called twice for the same container, from the constructor and again from onCreateView, so
     * click listeners are simply set again.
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
                fragment.messageBox = MessageBoxFactory.createEditTextBox(fragment.getString(R.string.update_name),
                        fragment.getString(R.string.ok), fragment.getString(R.string.cancel), nameView.getText().toString(),
                        "", 1, 30, null, new OnClickListener() {
                            @Override
                            public void onClick(View v) { // ok button
                                String content = fragment.messageBox.getEditText().getText().toString();
                                if (content != null && !"".equals(content)) {
                                    if (!Utils.isValidName(content)) {
                                        String errorTips = fragment.baseActivity.getString(R.string.name_cant_contain_characters) + " " + fragment.getString(R.string.user_name_not_support_characters);
                                        MessageBoxFactory.showInfoToast(fragment.getActivity(), errorTips);
                                    } else {
                                        Bundle data = new Bundle();
                                        data.putString("name", content);
                                        // The dialog is dismissed and the spinner shown only after
                                        // a valid name has been queued; invalid names show a toast
                                        // and keep the dialog.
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
                // Makes no second avatar menu while one is showing.
                if (avatarDialog == null || !avatarDialog.isVisible()) {
                    avatarDialog = new UserDetailAvatarDialog(new UserDetailAvatarDialog.OnMenuItenClickListener() {
                        @Override
                        public void onMenuItemClick(View v, int position) {
                            if (position == 0) {
                                Intent intent = new Intent(fragment.getActivity(), ImageSelectedActivity.class);
                                intent.putExtra("singleSelected", true);
                                fragment.startActivityForResult(intent, 1);
                            } else if (position == 1) {
                                SystemPermissionHelper.requestCameraPermission(fragment.baseActivity, new SystemPermissionHelper.RequestResultListener() {
                                    @Override
                                    public void onRequestResult(boolean granted) {
                                        if (granted) {
                                            // Going out to the camera app is excluded from the
                                            // lock screen, so coming back does not ask for the
                                            // lock.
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
     * theUser must not be null; every field is read without a check.
     */
    public void bindUser(UserInfo theUser) {
        if (avatarView != null) {
            avatarView.setImageResource(R.drawable.contacts_figure_default);
            ImageLoaderHelper imageLoaderHelper = ImageLoaderHelper.getInstance(fragment.getActivity());
            imageLoaderHelper.displayAvatar(avatarView, theUser.getProfile_pic_key(), theUser.getId());
        }
        setNameText(theUser.getName());
        // The login row shows the address used to sign in; the second row shows the other one,
        // with its own verification flag.
        loginNameView.setText(theUser.isLoginByEmail() ? theUser.getEmail() : theUser.getPhone());
        if (theUser.isLoginByEmail()) {
            phoneLabelView.setText(fragment.getString(R.string.mobile_phone));
            setPhoneText(theUser.getPhone(), theUser.getIs_phone_verified(), theUser.isIs_demo_user());
        } else {
            phoneLabelView.setText(fragment.getString(R.string.mailbox));
            setPhoneText(theUser.getEmail(), theUser.getIs_email_verified(), theUser.isIs_demo_user());
        }
        if (companyView != null && companyRow != null) {
            // The company rows depend on the stored contact's account type, not on theUser.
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
        // Space values are strings parsed with Long.valueOf; a bad number is caught and logged,
        // leaving the storage views as they were.
        try {
            String noLimit = fragment.getString(R.string.no_limited);
            String spaceUsedStr;
            if (Long.valueOf(theUser.getSpace_used()) > 0) {
                spaceUsedStr = Utils.formatSize(theUser.getSpace_used(), noLimit);
            } else {
                spaceUsedStr = "0 B";
            }
            int progressValue = 0;
            // A total of 0 or less means no limit: the text shows "no limit", the bar is hidden,
            // and dividing by zero is avoided.
            if (Long.valueOf(theUser.getSpace_total()) > 0) {//防止除0错误
                serverSpaceView.setText(spaceUsedStr + "/" +
                        Utils.formatSize(theUser.getSpace_total(), noLimit));
                // Percent is rounded down, e.g. used 1,000 of 300,000 gives 0.
                progressValue = (int) ((Long.valueOf(theUser.getSpace_used()) * 100) / Long.valueOf(theUser
                        .getSpace_total()));
            } else {
                serverSpaceView.setText(spaceUsedStr + "/" + noLimit);
                spaceProgress.setVisibility(View.GONE);
                return;
            }

            //防止由于精度损失的问题导致进度小于实际应该有的进度
            if (progressValue <= 0 && Long.valueOf(theUser.getSpace_used()) > 0) {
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
            // Demo users and SSO enterprise users cannot edit this row; the arrow is hidden and
            // taps do nothing.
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
            phoneRow.findViewById(R.id.phone_array).setVisibility(isClickable ? View.VISIBLE : View.GONE);
            {
                // An empty value shows a hint instead: an edit prompt if the row is clickable,
                // else a no-content note.
                StringBuilder s = new StringBuilder(phone == null ? "" : phone);
                if (s.length() == 0) {
                    if (isClickable) {
                        phoneView.setText(R.string.tips_to_edit);
                    } else {
                        phoneView.setText(R.string.tips_no_content_fill_in);
                    }
                } else {
                    // An unverified value gets a bracketed "needs verification" note after it.
                    s.append(isVerified ? "" : fragment.getString(R.string.bracket,
                            fragment.getString(R.string.need_verify)));
                    phoneView.setText(s.toString());
                }
            }
        }
    }
}

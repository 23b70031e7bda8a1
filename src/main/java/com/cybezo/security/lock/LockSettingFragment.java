/*
 * Shows the password-lock settings and rebinds them to LockManager state every time the fragment
 * resumes. With a number or pattern lock enabled, the rows close or change the lock through the
 * host LockSettingActivity, choose the auto-lock mode and toggle auto-exit. With no lock, the
 * security section is hidden and the main row starts a new password. The host must be a
 * LockSettingActivity, because onCreate casts it once and every click handler uses that reference.
 */
package com.cybezo.security.lock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.framework.BaseFragment;
import com.cybezo.widget.switchbutton.SwitchButton;
import com.cybezo.zsyp.R;

public class LockSettingFragment extends BaseFragment {
    private TextView changeLockText, switchLockText, autoLockModeText;
    private View securitySettingTitle, securitySettingArea, securitySettingDesc, fingerprintArea, fingerprintDesc, autoLockArea, autoExitArea;
    SwitchButton autoExitSwitch;
    LockSettingActivity activity;

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (LockSettingActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up once and kept in fields; refreshLockState, which touches them, runs
        // only from onResume, after this.
        View view = inflater.inflate(R.layout.fragment_lock_setting, null);
        changeLockText = (TextView) view.findViewById(R.id.tv_change_lock);
        switchLockText = (TextView) view.findViewById(R.id.tv_switch_lock);
        securitySettingTitle = view.findViewById(R.id.tv_security_setting_title);
        securitySettingArea = view.findViewById(R.id.area_security_setting);
        securitySettingDesc = view.findViewById(R.id.tv_security_setting_desc);
        fingerprintArea = view.findViewById(R.id.area_security_fingerprint);
        fingerprintDesc = view.findViewById(R.id.tv_switch_fingerprint_desc);
        autoLockArea = view.findViewById(R.id.area_auto_lock);
        autoExitArea = view.findViewById(R.id.area_auto_exit);
        autoLockModeText = (TextView) view.findViewById(R.id.tv_auto_lock_mode);
        autoExitSwitch = (SwitchButton) view.findViewById(R.id.switch_auto_exit);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume makes changes made in screens opened from here, such as a new
        // password or auto-lock mode, visible when the user comes back.
        refreshLockState();
    }

    /**
     * 根据当前锁屏状态刷新view
     */
    private void refreshLockState() {
        // Either lock kind counts as enabled; the fingerprint row and its description stay hidden
        // in both branches.
        if (LockManager.getInstance().isNumberLockEnabled() || LockManager.getInstance().isPatternLockEnabled()) {
            switchLockText.setText(R.string.close_password);
            changeLockText.setEnabled(true);
            securitySettingTitle.setVisibility(View.VISIBLE);
            securitySettingArea.setVisibility(View.VISIBLE);
            securitySettingDesc.setVisibility(View.VISIBLE);
            fingerprintArea.setVisibility(View.GONE);
            fingerprintDesc.setVisibility(View.GONE);
            autoLockModeText.setText(LockManager.getInstance().getAutoLockMode());
            autoExitSwitch.setCheckedImmediately(LockManager.getInstance().isAutoExitEnabled());
            // Listeners are set again on every refresh, and each call replaces the previous
            // listener on that view.
            switchLockText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.closePassword();
                }
            });
            changeLockText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.changePassword();
                }
            });
            autoLockArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CybezoRedirector.startLockAutoTimeChoose(activity.getHostActivity());
                }
            });
            autoExitArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row flips the switch, which fires the checked-change
                    // listener below and stores the value.
                    autoExitSwitch.setChecked(!autoExitSwitch.isChecked());
                }
            });
            autoExitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // Stores the auto-exit flag in LockManager; LockViewFragment.getErrorTip shows
                    // the error count only while this flag is on.
                    LockManager.getInstance().setAutoExitEnabled(activity.getHostActivity(), isChecked);
                    autoExitSwitch.setChecked(isChecked);
                }
            });

        } else {
            switchLockText.setText(R.string.start_use_password);
            // Disabling the change row stops clicks on any listener left from an earlier refresh.
            // Starting a password opens the password editor with no verification step.
            changeLockText.setEnabled(false);
            switchLockText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CybezoRedirector.startLockModifyPassword(activity.getHostActivity());
                }
            });
            securitySettingTitle.setVisibility(View.GONE);
            securitySettingArea.setVisibility(View.GONE);
            securitySettingDesc.setVisibility(View.GONE);
            fingerprintArea.setVisibility(View.GONE);
            fingerprintDesc.setVisibility(View.GONE);
        }
    }
}

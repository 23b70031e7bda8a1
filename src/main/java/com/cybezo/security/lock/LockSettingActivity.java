/*
 * Hosts the password-lock settings in one container and swaps between a lock-verification view and
 * LockSettingFragment. On creation, if a number or pattern lock is enabled, the user must first
 * pass LockViewFragment, and only then are the settings shown. With no lock, the settings appear
 * directly. LockSettingFragment calls back into closePassword and changePassword, which show the
 * lock view again with their own titles and listener. The toolbar is reset whenever settings
 * return.
 */
package com.cybezo.security.lock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseActivity;
import com.cybezo.zsyp.R;

public class LockSettingActivity extends BaseActivity {
    /**
     * Set to true only by verifyListener after a successful unlock, and cleared after a failed
     * one; onBackPressed reads it.
     */
    boolean verified = false;

    /**
     * Replaces whatever is in the container; the titles go under the keys lock_title_number and
     * lock_title_pattern, which LockViewFragment reads in onCreateView.
     */
    private void showLockView(Bundle arguments, LockViewFragment.OnLockVerifyListener lockVerifyListener) {
        LockViewFragment lockViewFragment = new LockViewFragment();
        lockViewFragment.setVerifyListener(lockVerifyListener);
        lockViewFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, lockViewFragment).commit();
    }

    /**
     * Goes through isCustomToolbar to undo the toolbar set by closePassword or changePassword,
     * then mounts a fresh LockSettingFragment, whose onResume reads LockManager again.
     */
    final void showSettingFragment() {
        isCustomToolbar();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new LockSettingFragment()).commit();
    }

    /**
     * Sets the password-lock title with a back button that routes through onBackPressed, and
     * returns false.
     */
    @Override
    public boolean isCustomToolbar() {
        ActionBarHelperNew.setTitleAndBackListener(this, getString(R.string.password_lock), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only an OK result for request code 31; settings are rebuilt after the success
        // message is dismissed.
        if (requestCode == 31 && resultCode == RESULT_OK) {
            MessageBoxFactory.showSuccessLoading(this, getString(R.string.password_has_been_modified), new MessageBoxFactory.OnLoadingDialogDismissedListener() {
                @Override
                public void onDismissed() {
                    showSettingFragment();
                }
            });
        }
    }

    /**
     * The back button here returns to settings instead of leaving the activity.
     */
    public final void closePassword() {
        ActionBarHelperNew.setTitleAndBackListener(this, getString(R.string.close_password), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingFragment();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("lock_title_number", getString(R.string.input_password));
        bundle.putString("lock_title_pattern", getString(R.string.input_pattern_password));
        showLockView(bundle, new LockViewFragment.OnLockVerifyListener() {
            @Override
            public void onVerify(boolean verifyResult) {
                // A failed attempt does nothing, so the lock view stays for another try; the lock
                // is disabled before settings are shown.
                if (verifyResult) {
                    LockManager.getInstance().disableLock(LockSettingActivity.this);
                    showSettingFragment();
                    MessageBoxFactory.showSuccessLoading(LockSettingActivity.this, getString(R.string.password_lock_been_closed), new MessageBoxFactory.OnLoadingDialogDismissedListener() {
                        @Override
                        public void onDismissed() {
                            showSettingFragment();
                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow as closePassword, except that a successful check of the original password opens
     * the password editor while settings replace the lock view.
     */
    public final void changePassword() {
        ActionBarHelperNew.setTitleAndBackListener(this, getString(R.string.change_password), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingFragment();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("lock_title_number", getString(R.string.input_origin_password));
        bundle.putString("lock_title_pattern", getString(R.string.input_origin_pattern_password));
        showLockView(bundle, new LockViewFragment.OnLockVerifyListener() {
            @Override
            public void onVerify(boolean verifyResult) {
                if (verifyResult) {
                    CybezoRedirector.startLockModifyPassword(getHostActivity());
                    showSettingFragment();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Fragment fragmentCurrent = getSupportFragmentManager().findFragmentById(R.id.container);
        // The lock view goes back to settings only after the first verification succeeded;
        // otherwise the superclass handles back.
        if (fragmentCurrent != null && fragmentCurrent instanceof LockViewFragment && verified) {
            showSettingFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // Settings are guarded only while either lock kind is enabled.
        if (LockManager.getInstance().isNumberLockEnabled() || LockManager.getInstance().isPatternLockEnabled()) {
            if (verified) {
                showSettingFragment();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("lock_title_number", getString(R.string.input_password));
                bundle.putString("lock_title_pattern", getString(R.string.input_pattern_password));
                showLockView(bundle, verifyListener);
            }
        } else {
            showSettingFragment();
        }
    }

    private LockViewFragment.OnLockVerifyListener verifyListener = new LockViewFragment.OnLockVerifyListener() {
        @Override
        public void onVerify(boolean verifyResult) {
            if (verifyResult) {
                verified = true;
                showSettingFragment();
            } else {
                verified = false;
            }
        }
    };
}

/*
 * Wraps a number or pattern lock in a child fragment and reports its outcome as a yes-or-no
 * verification to whoever set the listener. onCreateView reads the two titles from the arguments.
 * onActivityCreated then picks the lock kind from LockManager, with number ahead of pattern, and
 * commits the child into the inner container. The child's state changes become onVerify calls, and
 * getCurrentTitle and getErrorTip supply text for the active kind.
 */
package com.cybezo.security.lock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.security.lock.numberlock.NumberLockFragment;
import com.cybezo.security.lock.patternlock.PatternLockFragment;
import com.cybezo.zsyp.R;

public class LockViewFragment extends Fragment {
    /**
     * Empty by default, so there are titles even without arguments; a Bundle missing a key puts
     * null here instead.
     */
    private String patternTitle = "", numberTitle = "";
    LockFragment lockFragment;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the titles are already read when the child lock is created.
        addLockFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            patternTitle = arguments.getString("lock_title_pattern");
            numberTitle = arguments.getString("lock_title_number");
        }
        return inflater.inflate(R.layout.fragment_container, null);
    }

    final String getErrorTip() {
        if (LockManager.getInstance().isAutoExitEnabled()) {
            // With auto-exit on, LockManager's current error count is formatted into the tip;
            // otherwise the tip is empty.
            return getString(R.string.tips_lock_password_error_num, LockManager.getInstance().getPasswordErrorCount());
        } else {
            return "";
        }
    }

    final String getCurrentTitle() {
        // Decided by the child's class, so before addLockFragment runs, or with no lock enabled,
        // the result is empty.
        if (lockFragment instanceof NumberLockFragment) {
            return numberTitle;
        } else if (lockFragment instanceof PatternLockFragment) {
            return patternTitle;
        } else {
            return "";
        }
    }

    private void addLockFragment() {
        if (LockManager.getInstance().isNumberLockEnabled()) {
            lockFragment = new NumberLockFragment();
        } else if (LockManager.getInstance().isPatternLockEnabled()) {
            lockFragment = new PatternLockFragment();
        } else {
            // With no lock enabled there is nothing to verify, so this reports a successful
            // verification and backs out of the host activity.
            if (verifyListener != null) {
                verifyListener.onVerify(true);
            }
            getActivity().onBackPressed();
            return;
        }
        Bundle bundle = new Bundle();
        // The child shows a forgot-password option and hides the fingerprint option.
        bundle.putBoolean("lock_show_forgot_pwd", true);
        bundle.putBoolean("lock_show_finger_print", false);
        lockFragment.setArguments(bundle);
        lockFragment.setOnLockStateChangeListener(stateChangeListener);
        getChildFragmentManager().beginTransaction().replace(R.id.container, lockFragment).commit();
    }

    LockViewFragment.OnLockVerifyListener verifyListener;

    public void setVerifyListener(LockViewFragment.OnLockVerifyListener verifyListener) {
        this.verifyListener = verifyListener;
    }

    public interface OnLockVerifyListener {
        void onVerify(boolean verifyResult);
    }

    private LockFragment.OnLockStateChangeListener stateChangeListener = new LockFragment.OnLockStateChangeListener() {
        @Override
        public void onLockStateChange(LockFragment.LockState mLockState) {
            // Only STATE_UNLOCKED counts as success; every other state becomes onVerify(false),
            // and nothing is sent if no listener is set.
            if (mLockState == LockFragment.LockState.STATE_UNLOCKED) {
                if (verifyListener != null) {
                    verifyListener.onVerify(true);
                }
            } else {
                if (verifyListener != null) {
                    verifyListener.onVerify(false);
                }
            }
        }
    };
}

package com.cybezo.security.lock;

import com.cybezo.security.lock.patternlock.PatternLockFragment;
import com.cybezo.zsyp.R;

/**
 * Sets a new pattern passcode the same way as the number one.
 */
public class LockSetPatternPwdActivity extends LockSetNumberPwdActivity {

    @Override
    protected LockFragment createLockFragment() {
        return new PatternLockFragment();
    }

    @Override
    protected int getLockType() {
        // Saved as the lock type, so isPatternLockEnabled then reports true.
        return LockManager.TYPE_PATTERN;
    }

    @Override
    protected String getInputTitle(boolean again) {
        return getString(again ? R.string.lock_set_pattern_again : R.string.lock_set_pattern);
    }
}

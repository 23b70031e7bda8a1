/*
 * Collects a new passcode twice through a lock fragment and saves it only when both entries match.
 * The fragment reports each finished entry through onLockStateChange. The first entry is kept in
 * firstInput. A matching second entry is saved under getLockType and ends the screen with
 * RESULT_OK, while a mismatch clears firstInput so entry starts over. Subclasses swap the
 * fragment, lock type and titles through the three protected hooks.
 */
package com.cybezo.security.lock;

import android.os.Bundle;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.framework.BaseActivity;
import com.cybezo.security.lock.numberlock.NumberLockFragment;
import com.cybezo.zsyp.R;

/**
 * Sets a new number passcode: entered twice, saved when both entries match, then RESULT_OK.
 */
public class LockSetNumberPwdActivity extends BaseActivity implements LockFragment.OnLockStateChangeListener {
    LockFragment lockFragment;
    /**
     * Null while the first entry is awaited; non-null means the next entry is the confirmation,
     * which also picks the "again" title.
     */
    private String firstInput;

    protected LockFragment createLockFragment() {
        return new NumberLockFragment();
    }

    protected int getLockType() {
        return LockManager.TYPE_NUMBER;
    }

    protected String getInputTitle(boolean again) {
        return getString(again ? R.string.lock_set_number_again : R.string.lock_set_number);
    }

    @Override
    public boolean isCustomToolbar() {
        ActionBarHelperNew.setTitleWithBack(this, getString(R.string.password_lock), true);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        lockFragment = createLockFragment();
        lockFragment.setOnLockStateChangeListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, lockFragment).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The lock view exists once the fragment has started.
        lockFragment.setTitle(getInputTitle(firstInput != null));
    }

    @Override
    public void onLockStateChange(LockFragment.LockState mLockState) {
        // The entry is read before resetInput clears it from the fragment.
        String input = lockFragment.input;
        lockFragment.resetInput();
        if (firstInput == null) {
            firstInput = input;
            lockFragment.setNotification("");
        } else if (firstInput.equals(input)) {
            LockManager.getInstance().setPassword(this, getLockType(), input);
            setResult(RESULT_OK);
            finish();
            // Returning skips the title update, since the screen is finishing.
            return;
        } else {
            firstInput = null;
            lockFragment.setNotification(getString(R.string.lock_password_not_match));
        }
        lockFragment.setTitle(getInputTitle(firstInput != null));
    }
}

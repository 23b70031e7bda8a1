package com.cybezo.security.lock;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the number and pattern locks. Inside a LockViewFragment a finished entry is checked
 * against the saved password; on the set-password screens it is only handed on as STATE_INPUT.
 */
public abstract class LockFragment extends Fragment {
    public enum LockState {
        STATE_UNLOCKED, STATE_ERROR, STATE_INPUT
    }

    public interface OnLockStateChangeListener {
        void onLockStateChange(LockState mLockState);
    }

    private OnLockStateChangeListener stateChangeListener;
    // The last finished entry, read by the set-password screens
    String input;

    protected abstract View createLockView(Context context);

    protected abstract void resetInput();

    public abstract void setTitle(String title);

    protected abstract void setNotification(String text);

    public void setOnLockStateChangeListener(OnLockStateChangeListener listener) {
        stateChangeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createLockView(getActivity());
        // Only inside a LockViewFragment is the title taken from the parent; the set-password
        // screens set their own.
        if (getParentFragment() instanceof LockViewFragment) {
            setTitle(((LockViewFragment) getParentFragment()).getCurrentTitle());
        }
        return view;
    }

    /**
     * Called by the lock views with a finished entry; false when the entry is refused.
     */
    protected boolean onInputFinished(String text) {
        // Stored before the listener runs, so the set-password screens can read it in
        // onLockStateChange.
        input = text;
        LockState state = LockState.STATE_INPUT;
        if (getParentFragment() instanceof LockViewFragment) {
            // Verifying also counts wrong tries and can sign the user out.
            state = LockManager.getInstance().verifyPassword(text) ? LockState.STATE_UNLOCKED : LockState.STATE_ERROR;
            // An empty notification clears the previous error tip.
            setNotification(state == LockState.STATE_ERROR ? ((LockViewFragment) getParentFragment()).getErrorTip() : "");
        }
        if (stateChangeListener != null) {
            stateChangeListener.onLockStateChange(state);
        }
        return state != LockState.STATE_ERROR;
    }
}

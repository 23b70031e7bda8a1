/*
 * Full-screen lock that can be left only after a successful LockViewFragment verification. finish,
 * supportFinishAfterTransition and onBackPressed are overridden to do nothing, so the only exit is
 * finishWithAnimation, which the verify listener calls.
 */
package com.cybezo.security.lock;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cybezo.zsyp.R;

public class LockViewActivity extends AppCompatActivity {
    /**
     * Calls super.finish to get past the empty finish override, then plays no enter animation and
     * a fade-out exit.
     */
    final void finishWithAnimation() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_fade_out);
    }

    // The lock screen may only be left through a successful verification.
    @Override
    public void supportFinishAfterTransition() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void finish() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_view);
        LockViewFragment lockViewFragment = new LockViewFragment();
        lockViewFragment.setVerifyListener(verifyListener);
        Bundle bundle = new Bundle();
        bundle.putString("lock_title_number", getString(R.string.input_password));
        bundle.putString("lock_title_pattern", getString(R.string.input_pattern_password));
        lockViewFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, lockViewFragment).commit();
    }

    private LockViewFragment.OnLockVerifyListener verifyListener = new LockViewFragment.OnLockVerifyListener() {
        @Override
        public void onVerify(boolean verifyResult) {
            // A failed check is ignored, so the lock stays up for another attempt.
            if (verifyResult) {
                finishWithAnimation();
            }
        }
    };
}

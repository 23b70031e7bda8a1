/*
 * Login screen that hosts one login fragment, chosen by ModuleConfig.crashReportEnabled, under the
 * tag "login_fragment". Keyboard state changes from KeyboardLayout drive the tip text: state -3
 * hides it at once, state -2 shows it after a 200 ms delay, and other states change nothing. Back
 * is ignored while the fragment is a BaseFragment reporting isTransparent. Network exceptions of
 * type enterprise_expired open a single non-cancelable dialog instead of going to the superclass.
 */
package com.cybezo.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cybezo.ModuleConfig;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.NoTitleBarBaseActivity;
import com.cybezo.login.product.CybezoLoginFragment;
import com.cybezo.login.product.HybridLoginFragment;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.widget.view.KeyboardLayout;
import com.cybezo.widget.view.KeyboardLayout.onKybdsChangeListener;
import com.cybezo.zsyp.R;

public class UserLoginActivity extends NoTitleBarBaseActivity {

    private TextView tipView;
    /**
     * Non-null while the expired dialog is showing, which keeps a second one from opening.
     */
    BaseMessageBox expiredDialog;
    protected Handler handler = new Handler();
    KeyboardLayout keyboardLayout;

    @Override
    public String getActivityName() {
        return UserLoginActivity.class.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.login_content, createLoginFragment(), "login_fragment").commit();
        }
        tipView = (TextView) findViewById(R.id.tip);
        keyboardLayout = (KeyboardLayout) findViewById(R.id.login_panel);
        keyboardLayout.setOnkbdStateListener(new onKybdsChangeListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                if (state == -3) {
                    updateTipVisibility(true);
                } else if (state == -2) {
                    updateTipVisibility(false);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("login_fragment");
        if (fragment != null && fragment instanceof BaseFragment && ((BaseFragment) fragment).isTransparent()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * The flag works inversely to its name: true hides the tip at once, and false shows it after
     * the delay.
     */
    private void updateTipVisibility(boolean show) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.login_content);
        if (show) {
            setTipVisibility(View.GONE);
        } else {//延迟显示 防抖
            keyboardLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    keyboardLayout.requestLayout();
                    setTipVisibility(View.VISIBLE);
                }
            }, 200L);

        }
    }

    @Override
    public boolean handleException(NetworkException exception) {

        if (exception.getExceptionType() == NetworkException.NetExcep.enterprise_expired) {
            showEnterpriseExpired(exception);
            return true;
        } else {

            return super.handleException(exception);

        }
    }


    public void setTipVisibility(int visibility) {
        if (tipView != null) {
            tipView.setVisibility(visibility);
        }
    }

    protected void showEnterpriseExpired(NetworkException e) {
        // The OK button dismisses the dialog and clears the field, so a later expired exception
        // can open it again. Because the dialog is not cancelable, OK is the only way to close it.
        if (expiredDialog == null) {
            expiredDialog = MessageBoxFactory.createInfoBoxWithListener(getString(R.string.tips), getString(R.string.ok), e.getMessage(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expiredDialog.dismiss();
                    expiredDialog = null;
                }
            });
            expiredDialog.setCancelable(false);
            expiredDialog.show(getSupportFragmentManager(), "EnterpirseExpired");
        }
    }

    protected BaseFragment createLoginFragment() {
        // true selects HybridLoginFragment and false selects CybezoLoginFragment; subclasses can
        // override this choice.
        return ModuleConfig.crashReportEnabled ? new HybridLoginFragment() : new CybezoLoginFragment();
    }
}

/*
 * Builds a login screen that reads a username and password from the layout and hands them to a
 * login redirect when the button is tapped. It also loads an enterprise logo asynchronously and,
 * when AppDebug.isDebug() is false, shows a tappable label naming the current server environment.
 * Both logo callbacks go through setLoginLogo, which posts the bitmap to the UI thread. onResume
 * rebuilds the label text from the static ServiceConfig fields, so the label shows their current
 * values each time the fragment returns to the foreground, including after the environment screen
 * opened from the label.
 */
package com.cybezo.login.product;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.framework.BaseFragment;
import com.cybezo.login.product.listener.SimpleOnEnterpriseLogoLoadListener;
import com.cybezo.utils.AppDebug;
import com.cybezo.zsyp.R;
import com.serverconfig.ServiceConfig;

public class HybridLoginFragment extends BaseFragment {
    private Button loginButton;
    ImageView loginLogo;
    private TextView envTextView = null;

    /**
     * Returns early when the fragment has no activity or the activity is finishing, so a late logo
     * callback cannot touch a dead screen. A null bitmap is ignored, so the logo already shown
     * stays in place.
     */
    protected void setLoginLogo(final Bitmap bitmap) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (bitmap != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginLogo.setImageBitmap(bitmap);
                }
            });
        }
    }

    @Override
    protected String getPageName() {
        // Class.toString yields "class " followed by the fully qualified name, and that whole
        // string is used as the page name.
        return HybridLoginFragment.class.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View loginView = inflater.inflate(R.layout.userloginnew_hybrid, null);
        loginButton = (Button) loginView.findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inputs are looked up when the button is clicked, so the text read is
                // whatever is in the fields at that moment.
                InputView loginName = (InputView) loginView.findViewById(R.id.edittext_login_username);
                InputView password = (InputView) loginView.findViewById(R.id.textview_login_password);
                CybezoRedirector.startLogin(getActivity(), CybezoSoftPool.PROD,
                        loginName.getText(), password.getText(), false);
            }
        });
        loginLogo = (ImageView) loginView.findViewById(R.id.loginlogo);
        // The first load and any later update both route through setLoginLogo, so the newest
        // bitmap replaces the old one under the same detached-activity guard.
        EnterpriseLoginIconLoader.getInstance(getActivity()).loadLogo(new SimpleOnEnterpriseLogoLoadListener() {
            @Override
            public void onLogoLoaded(Bitmap bitmap) {
                setLoginLogo(bitmap);
            }

            @Override
            public void onLogoUpdated(Bitmap bitmap) {
                setLoginLogo(bitmap);
            }
        });
        envTextView = (TextView) loginView.findViewById(R.id.tv_current_env);
        // The null check lets a layout without tv_current_env work; in that case onResume also
        // skips the refresh.
        if (envTextView != null) {
            if (AppDebug.isDebug()) {
                envTextView.setVisibility(View.GONE);
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append("当前环境:");
                // With envName "test" and serverHost "h", the label reads "当前环境:test  h", with two
                // spaces between the name and the host.
                builder.append(ServiceConfig.envName).append("  ").append(ServiceConfig.serverHost);
                envTextView.setText(builder.toString());
                envTextView.setVisibility(View.VISIBLE);
                envTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CybezoRedirector.startEnvSelect(baseActivity);
                    }
                });
            }
        }
        return loginView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same debug condition as onCreateView, so only a label that was made visible
        // gets its text refreshed.
        if (envTextView != null && !AppDebug.isDebug()) {
            StringBuilder builder = new StringBuilder();
            builder.append("当前环境:");
            builder.append(ServiceConfig.envName).append("  ").append(ServiceConfig.serverHost);
            envTextView.setText(builder.toString());
        }
    }
}

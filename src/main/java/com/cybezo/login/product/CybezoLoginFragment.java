package com.cybezo.login.product;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.baseutils.update.UpdateManager;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;
import com.serverconfig.ServiceConfig;

/**
 * Login screen. On start it also reacts to a NetworkException passed in the launching intent under
 * "exception".
 */
public class CybezoLoginFragment extends BaseFragment {
    private NetworkException exception;
    private final String tag = CybezoLoginFragment.class.getSimpleName();

    /***********************************ui element*************************************/
    ImageView logoView;

    /**
     * Opens the login flow only when the stored version is supported. Otherwise it shows the
     * update dialog and stays on this screen.
     */
    public void enterApp() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (!SettingProvider.isVersionSupported(activity)) {
            UpdateManager.getInstance(getActivity()).showVersionTooLowDialog(activity);
        } else {
            CybezoRedirector.startWebLogin((Context) getActivity());
            getActivity().supportFinishAfterTransition();
        }
    }


    /**
     * Posts to the UI thread so callers on any thread can use it. Nothing happens once the
     * activity is gone or finishing, or when the bitmap is null.
     */
    protected void showLogo(final Bitmap bitmap) {
        if (getActivity() == null || getActivity().isFinishing() || bitmap == null)
            return;
        getActivity().runOnUiThread(new CybezoLoginFragment$6(this, bitmap));
    }

    @Override
    public boolean handleException(NetworkException exception) {
        // An expired enterprise gets a blocking dialog here. Every other type goes to the base
        // handler.
        if (exception.getExceptionType() == NetworkException.NetExcep.enterprise_expired) {
            showExpiredDialog(exception);
            return true;
        }
        return super.handleException(exception);
    }

    BaseMessageBox messageBox;

    protected void showExpiredDialog(NetworkException exception) {
        // Shows at most one expiry dialog at a time. Its OK listener clears messageBox so that a
        // later expiry can show again.
        if(messageBox==null){
            messageBox = MessageBoxFactory.createInfoBoxWithListener(getString(R.string.tips), getString(R.string.ok), exception.getMessage(),
                    new CybezoLoginFragment$7(this));
            messageBox.setCancelable(false);
            messageBox.show(getChildFragmentManager(), "EnterpirseExpired");
        }

    }

    @Override
    protected String getPageName() {
        return "UserLogin";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // exception is read in onCreate, before this runs. A demo-registration type opens web
        // registration and closes the screen. An unsupported API version shows the update dialog.
        // Any other type falls through to the expiry dialog.
        if (exception != null)
            if (NetworkException.NetExcep.demo_need_gegister.equals(exception.getExceptionType())) {
                CybezoRedirector.startWebRegister((Context) getActivity());
                getActivity().supportFinishAfterTransition();
            } else if (NetworkException.NetExcep.api_version_notsupport.equals(exception.getExceptionType())) {
                UpdateManager.getInstance(getActivity()).showVersionTooLowDialog(((BaseActivity) getActivity()));
            } else {
                showExpiredDialog(exception);
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the intent carries no "exception" extra, and then onActivityCreated does
        // nothing.
        exception = (NetworkException) getActivity().getIntent().getSerializableExtra("exception");
    }

    private TextView envLabel = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.userloginnew, null);
        v.findViewById(R.id.login_button).setOnClickListener(new CybezoLoginFragment$1(this));
        v.findViewById(R.id.user_register).setOnClickListener(new CybezoLoginFragment$2(this));
        TextView demoLogin = (TextView)v.findViewById(R.id.demo_login);
        demoLogin.setOnClickListener(new CybezoLoginFragment$3(this));
        Drawable demoArrow = getResources().getDrawable(R.drawable.demoarrow);
        if(demoArrow!=null){
            // Bounds are required by setCompoundDrawables. Here they are 3 dp smaller than the
            // arrow's minimum size in each dimension.
            demoArrow.setBounds(0,0,demoArrow.getMinimumWidth()- SystemHelper.dpToPx(baseActivity,3),demoArrow
                    .getMinimumHeight()- SystemHelper.dpToPx(baseActivity,3));
            demoLogin.setCompoundDrawables(null,null,demoArrow,null);
            demoLogin.setCompoundDrawablePadding(SystemHelper.dpToPx(baseActivity,10));
        }
        logoView = (ImageView) v.findViewById(R.id.loginlogo);
        final EnterpriseLoginIconLoader loader = EnterpriseLoginIconLoader.getInstance(getActivity());
        loader.loadLogo(new CybezoLoginFragment$4(this));
        envLabel = (TextView) v.findViewById(R.id.tv_current_env);
        // The label is optional in the layout. It is shown only when AppDebug is disabled.
        if(envLabel!=null){
            if(AppDebug.isDebug()){
                envLabel.setVisibility(View.GONE);
            }else{
                StringBuilder sb = new StringBuilder("当前环境:");
                sb.append(ServiceConfig.envName).append("  ").append(ServiceConfig.serverHost);
                envLabel.setText(sb.toString());
                envLabel.setVisibility(View.VISIBLE);
                envLabel.setOnClickListener(new CybezoLoginFragment$5(this));
            }
        }
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the text on every resume, so an environment picked on the selection screen
        // shows on return.
        if(envLabel!=null&&!AppDebug.isDebug()){
            StringBuilder sb = new StringBuilder("当前环境:");
            sb.append(ServiceConfig.envName).append("  ").append(ServiceConfig.serverHost);
            envLabel.setText(sb.toString());
        }
    }
}

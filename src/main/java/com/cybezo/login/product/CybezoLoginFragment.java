/*
 * Drives the login screen. Its buttons hand off to web login or web registration, or create a demo
 * account and sign in with it. On creation it reads a network exception passed in the launching
 * intent. Once the activity exists, it either redirects to registration, shows the version-too-low
 * dialog or shows a blocking message box. The enterprise logo comes from a shared loader whose
 * callbacks may arrive off the UI thread, so drawing is posted back to it. The demo path chains
 * two background tasks, one fetching an account and one logging in, and each posts its result only
 * while the activity is alive.
 */
package com.cybezo.login.product;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.cybezo.login.product.listener.SimpleOnEnterpriseLogoLoadListener;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;
import com.serverconfig.ServiceConfig;

public class CybezoLoginFragment extends BaseFragment {
    /**
     * Set in onCreate from the launching intent's "exception" extra; it stays null when the screen
     * opens without one.
     */
    private NetworkException exception;
    private final String tag = CybezoLoginFragment.class.getSimpleName();

    /***********************************ui element*************************************/
    ImageView logoView;

    /**
     * Login button action: shows the version-too-low dialog when the app version is not supported;
     * otherwise opens web login and finishes this activity.
     */
    public void enterApp() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (!SettingProvider.isVersionSupported(activity)) {
            UpdateManager.getInstance(getActivity()).showVersionTooLowDialog(activity);
        } else {
            CybezoRedirector.startWebLogin(getActivity());
            // Finishing removes the login screen from the back stack, so leaving web login does
            // not come back here.
            getActivity().supportFinishAfterTransition();
        }
    }


    /**
     * Ignores a null bitmap and any call after the activity is gone or finishing. The bitmap is
     * set on the UI thread because loader callbacks can arrive from a worker task.
     */
    protected void showLogo(final Bitmap bitmap) {
        if (getActivity() == null || getActivity().isFinishing() || bitmap == null)
            return;
        getActivity().runOnUiThread(new ShowLogoRunnable(this, bitmap));
    }

    /**
     * Expired-enterprise errors are handled here with the blocking dialog; every other type goes
     * to the base handler.
     */
    @Override
    public boolean handleException(NetworkException exception) {
        if (exception.getExceptionType() == NetworkException.NetExcep.enterprise_expired) {
            showExpiredDialog(exception);
            return true;
        }
        return super.handleException(exception);
    }

    /**
     * Non-null while the expired dialog is up; its dismiss listener clears it so the dialog can be
     * shown again.
     */
    BaseMessageBox messageBox;

    protected void showExpiredDialog(NetworkException exception) {
        // Skips creation while a box is already showing, so repeated expired errors produce a
        // single dialog.
        if(messageBox==null){
            messageBox = MessageBoxFactory.createInfoBoxWithListener(getString(R.string.tips), getString(R.string.ok), exception.getMessage(),
                    new CybezoLoginFragment$7(this));
            // Not cancelable, so only the OK button, through CybezoLoginFragment$7, closes it.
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
        // Runs after onCreate has read the exception. The registration-needed type opens web
        // registration and closes this screen, and the API-version type shows the update dialog.
        // Every other type, not only expiry, shows the message box with the exception's text.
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
        // Reads the extra from the host activity's intent, so the fragment must already be
        // attached when onCreate runs.
        exception = (NetworkException) getActivity().getIntent().getSerializableExtra("exception");
    }

    private TextView envLabel = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.userloginnew, null);
        v.findViewById(R.id.login_button).setOnClickListener(new LoginClickListener(this));
        v.findViewById(R.id.user_register).setOnClickListener(new RegisterClickListener(this));
        TextView demoLogin = (TextView)v.findViewById(R.id.demo_login);
        demoLogin.setOnClickListener(new DemoAccountClickListener(this));
        Drawable demoArrow = getResources().getDrawable(R.drawable.demoarrow);
        if(demoArrow!=null){
            // Shrinks the arrow by 3 dp on each axis below its minimum size; for example, a 30x30
            // px minimum at density 2 becomes 24x24 px.
            demoArrow.setBounds(0,0,demoArrow.getMinimumWidth()- SystemHelper.dpToPx(baseActivity,3),demoArrow
                    .getMinimumHeight()- SystemHelper.dpToPx(baseActivity,3));
            demoLogin.setCompoundDrawables(null,null,demoArrow,null);
            demoLogin.setCompoundDrawablePadding(SystemHelper.dpToPx(baseActivity,10));
        }
        logoView = (ImageView) v.findViewById(R.id.loginlogo);
        // The loader reports a cached or bundled logo at once and may report a downloaded one
        // later; both go through LogoLoadListener to showLogo.
        final EnterpriseLoginIconLoader loader = EnterpriseLoginIconLoader.getInstance(getActivity());
        loader.loadLogo(new LogoLoadListener(this));
        envLabel = (TextView) v.findViewById(R.id.tv_current_env);
        if(envLabel!=null){
            // When AppDebug.isDebug() is true the environment label is hidden. Otherwise it shows
            // a fixed prefix, the environment name and the server host, and a tap on it opens
            // environment selection.
            if(AppDebug.isDebug()){
                envLabel.setVisibility(View.GONE);
            }else{
                StringBuilder sb = new StringBuilder("当前环境:");
                sb.append(ServiceConfig.envName).append("  ").append(ServiceConfig.serverHost);
                envLabel.setText(sb.toString());
                envLabel.setVisibility(View.VISIBLE);
                envLabel.setOnClickListener(new EnvLabelClickListener(this));
            }
        }
        // The view was inflated with a null parent and so has no layout params of its own; these
        // make it fill the container.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the label text on each resume, so it reflects the ServiceConfig values current
        // at that time.
        if(envLabel!=null&&!AppDebug.isDebug()){
            StringBuilder sb = new StringBuilder("当前环境:");
            sb.append(ServiceConfig.envName).append("  ").append(ServiceConfig.serverHost);
            envLabel.setText(sb.toString());
        }
    }

    static class LoginClickListener implements View.OnClickListener {
        final CybezoLoginFragment fragment;

        LoginClickListener(CybezoLoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.enterApp();
        }
    }

    /**
     * Register button handler: opens the web register page and closes the login screen, which the
     * page brings back when it is left.
     */
    static class RegisterClickListener implements View.OnClickListener {
        final CybezoLoginFragment fragment;

        RegisterClickListener(CybezoLoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            CybezoRedirector.startWebRegister(fragment.getActivity());
            fragment.getActivity().supportFinishAfterTransition();
        }
    }

    /**
     * Demo button handler. Taps are ignored while a progress dialog is showing, so repeated taps
     * start no second task. With no network, it passes a NetworkException of type
     * exception_know_host to handleException. Otherwise it shows the loading box and starts
     * CreateNewDemoAccount.
     */
    static class DemoAccountClickListener implements View.OnClickListener {
        final CybezoLoginFragment fragment;

        DemoAccountClickListener(CybezoLoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            if (!MessageBoxFactory.isProgressShowing()) {
                FragmentActivity activity = this.fragment.getActivity();
                if (SystemHelper.isNetworkAvailable(activity)) {
                    MessageBoxFactory.showLoading(activity, this.fragment.getString(R.string.creating_demo_account));
                    TaskBuilder.getInstance().startTask(new CreateNewDemoAccount(this.fragment));
                } else {
                    this.fragment.handleException(new NetworkException(NetworkException.NetExcep.exception_know_host));
                }
            }

        }
    }

    /**
     * Both the first local logo and any later downloaded one are drawn through showLogo.
     */
    static class LogoLoadListener extends SimpleOnEnterpriseLogoLoadListener {
        final CybezoLoginFragment fragment;

        LogoLoadListener(CybezoLoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onLogoLoaded(Bitmap bitmap) {
            fragment.showLogo(bitmap);
        }

        @Override
        public void onLogoUpdated(Bitmap bitmap) {
            fragment.showLogo(bitmap);
        }
    }

    static class EnvLabelClickListener implements View.OnClickListener {
        final CybezoLoginFragment fragment;

        EnvLabelClickListener(CybezoLoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            CybezoRedirector.startEnvSelect(this.fragment.baseActivity);
        }
    }

    /**
     * Posted by showLogo; it relies on logoView having been set in onCreateView.
     */
    static class ShowLogoRunnable implements Runnable {
        final CybezoLoginFragment fragment;
        final Bitmap bitmap;

        ShowLogoRunnable(CybezoLoginFragment fragment, Bitmap bitmap) {
            this.fragment = fragment;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            fragment.logoView.setImageBitmap(bitmap);
        }
    }

    /**
     * Asks the server for an unused demo account on a background task. A failure is reported through
     * the fragment's handler and gives a null result.
     */
    static class CreateNewDemoAccount extends BaseProcessable {
        final CybezoLoginFragment fragment;

        CreateNewDemoAccount(CybezoLoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Object process(Bundle bundle) {
            // Runs off the UI thread; a non-null result is later cast to
            // DataTypes.DemoAccountBundle.
            return NetworkManager.initInstance(this.fragment.getActivity()).getDemoAccount(this.fragment);
        }

        @Override
        protected void deliverResult(Object result) {
            // The result is dropped when the activity is gone or finishing, because there is no
            // screen left to update.
            if (this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing()) {
                this.fragment.getActivity().runOnUiThread(new DemoAccountCreatedRunnable(this, result));
            }
        }

        static class DemoAccountCreatedRunnable implements Runnable {
            final CreateNewDemoAccount task;
            final Object result;

            DemoAccountCreatedRunnable(CreateNewDemoAccount task, Object result) {
                this.task = task;
                this.result = result;
            }

            @Override
            public void run() {
                // On success the progress box stays up with its message reset, and the login task
                // starts with the new account's login name. On null the box is closed and the demo
                // flow ends.
                if (this.result != null) {
                    DataTypes.DemoAccountBundle demoAccountBundle = (DataTypes.DemoAccountBundle) this.result;
                    MessageBoxFactory.updateProgressMessage(this.task.fragment.getString(R.string.creating_demo_account));
                    TaskBuilder.getInstance().startTask(new DemoUserLoginSyncTask(this.task.fragment, demoAccountBundle.user
                            .getLogin()));
                } else {
                    MessageBoxFactory.dismissProgressDialog();
                }

            }
        }
    }

    /**
     * Logs in as the demo user with a null password and returns a Boolean that is true only when
     * login succeeds and a stored contact exists.
     */
    static class DemoUserLoginSyncTask extends BaseProcessable {
        final CybezoLoginFragment fragment;
        private String username;

        public DemoUserLoginSyncTask(CybezoLoginFragment fragment, String username) {
            this.fragment = fragment;
            this.username = username;
        }

        @Override
        protected Object process(Bundle bundle) {
            // Stays false on a failed login or any exception, so deliverResult always receives a
            // Boolean.
            Boolean result = false;

            try {
                if (NetworkManager.initInstance(this.fragment.getActivity()).login(this.username, null, this.fragment)) {
                    Contact contact = SettingProvider.getContact(this.fragment.getActivity());
                    if (contact != null) {
                        // When the stored contact's login differs from the saved "login" setting,
                        // setGuidDemoUser is called with false.
                        if (!contact.getLogin().equals(SettingProvider.getString(this.fragment.getActivity(), "login"))) {
                            SettingProvider.setGuidDemoUser(this.fragment.getActivity(), false);
                        }

                        result = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void deliverResult(Object result) {
            if (this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing()) {
                this.fragment.getActivity().runOnUiThread(new DemoLoginResultRunnable(this, result));
            }

        }

        static class DemoLoginResultRunnable implements Runnable {
            final DemoUserLoginSyncTask task;
            final Object result;

            DemoLoginResultRunnable(DemoUserLoginSyncTask task, Object result) {
                this.task = task;
                this.result = result;
            }

            @Override
            public void run() {
                // Only a Boolean result on a live activity is acted on; the progress box is closed
                // whether the login succeeded or not.
                if (this.result != null && !this.task.fragment.getActivity().isFinishing() && this.result
                        instanceof Boolean) {
                    boolean login = (Boolean) this.result;
                    MessageBoxFactory.dismissProgressDialog();
                    if (login) {
                        // On success the launching intent is handed to handleIncomingIntent and
                        // this screen finishes; on false the login screen stays open.
                        CybezoRedirector.handleIncomingIntent(this.task.fragment.getActivity(), this.task.fragment
                                .getActivity().getIntent());
                        this.task.fragment.getActivity().supportFinishAfterTransition();
                    }
                }

            }
        }
    }
}

/*
 * The about page for the non-enterprise build shows the app version, a logo loaded asynchronously,
 * and rows for update check, feedback, and support contact. About 300 ms after the activity is
 * created, an automatic update check runs. A tap on the check-update row starts a manual check,
 * and both checks report to the shared updateListener. The checkingUpdate flag decides how a
 * result is shown: quietly in the version text, or with a toast or dialog. The result handler then
 * clears the flag. Each listener and runnable is a static nested class that holds the fragment
 * reference explicitly.
 */
package com.cybezo.settings.about;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.ModuleConfig;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.baseutils.update.CybezoUpdateListener;
import com.cybezo.baseutils.update.UpdateManager;
import com.cybezo.config.ScreenParams;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseFragment;
import com.cybezo.login.product.EnterpriseLoginIconLoader;
import com.cybezo.login.product.listener.SimpleOnEnterpriseLogoLoadListener;
import com.cybezo.model.UpdateResponse;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;
import com.umeng.fb.FeedbackAgent;

public class CybezoAboutFragment extends BaseFragment {

    // true until the first update result arrives or the user starts a check manually
    boolean checkingUpdate = true;
    /**
     * Assigned in onCreateView and later written by UpdateResultRunnable on the UI thread.
     */
    TextView currentVersionView;
    /**
     * Also provides the handler for the delayed automatic check in onActivityCreated, so
     * onCreateView must have run first.
     */
    ImageView logoView;

    /**
     * Results are handled by UpdateResultListener.UpdateResultRunnable, which reads checkingUpdate
     * to tell the automatic check from a manual one.
     */
    CybezoUpdateListener updateListener = new UpdateResultListener(this);
    private String versionName;


    @Override
    protected String getPageName() {
        // Class.toString prefixes "class ", so the page name is the string "class " followed by
        // the fully qualified class name.
        return CybezoAboutFragment.class.toString();
    }

    /**
     * May be called off the main thread by the logo loader. The bitmap is dropped if it is null or
     * the activity is gone or finishing.
     */
    protected void showLogo(final Bitmap bitmap) {
        if (getActivity() != null && !getActivity().isFinishing() && bitmap != null) {
            getActivity().runOnUiThread(new ShowLogoRunnable(this, bitmap));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted on logoView, so the check runs on the UI thread about 300 ms later and reports
        // through updateListener.
        logoView.postDelayed(new AutoUpdateCheckRunnable(this), 300);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_yifangyun, null);
        int versionCode;
        String packageName = getActivity().getPackageName();
        try {
            // If the package lookup throws, versionName keeps its current value, which is null on
            // a first creation.
            versionName = getActivity().getPackageManager().getPackageInfo(
                    packageName, 0).versionName;
            versionCode = getActivity().getPackageManager().getPackageInfo(
                    packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.version)).setText("V " + versionName);
        currentVersionView = (TextView) view.findViewById(R.id.current_version);

        view.findViewById(R.id.lin_check_update).setOnClickListener(new CheckUpdateClickListener(this));
        view.findViewById(R.id.lin_report).setOnClickListener(new FeedbackClickListener(this));
        view.findViewById(R.id.lin_support_phone).setOnClickListener(new SupportPhoneClickListener(this));
        view.findViewById(R.id.lin_support_email).setOnClickListener(new SupportEmailClickListener(this));
        view.findViewById(R.id.lin_support_qq).setOnClickListener(new SupportQqClickListener(this));
        TextView copyRight = (TextView) view.findViewById(R.id.copyright);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) copyRight.getLayoutParams();
        // The margin is 20 dp plus the bottom bar height. For example, if dpToPx gives 40 px and
        // bottomBarHeight is 100 px, the margin is 140 px.
        params.bottomMargin = SystemHelper.dpToPx(getActivity(), 20) + ScreenParams.bottomBarHeight;
        copyRight.setLayoutParams(params);
        logoView = (ImageView) view.findViewById(R.id.loginlogo);
        SettingProvider.getEnterprise(getActivity());
        // Requests a logo sized 200 x 80 dp. Both the first bitmap and any later update arrive
        // through LogoLoadListener and then showLogo.
        EnterpriseLoginIconLoader.getInstance(getActivity()).loadLogoSized(
                SystemHelper.dpToPx(getActivity(), 200f), SystemHelper.dpToPx(getActivity(), 80f), new LogoLoadListener(this));
        if (ModuleConfig.isEnterpriseVersion) {
            view.findViewById(R.id.contactmsg).setVisibility(View.GONE);
            copyRight.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog shown through MessageBoxFactory so that it does not outlive
        // the page.
        MessageBoxFactory.dismissProgressDialog();
    }

    /**
     * Update listener of the about page; one-shot like the others, it hands the result to the UI
     * thread.
     */
    static class UpdateResultListener implements CybezoUpdateListener {
        final CybezoAboutFragment fragment;

        UpdateResultListener(CybezoAboutFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onUpdateResult(int state, UpdateResponse response) {
            // Removing itself first means this listener gets at most one result per registration.
            // Each later check must register it again through checkUpdateWithListener, as both the
            // click listener and the automatic runnable do.
            UpdateManager.getInstance(fragment.getActivity()).removeListener(this);
            // If the activity is gone or finishing, the result is dropped and checkingUpdate stays
            // unchanged.
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                fragment.getActivity().runOnUiThread(new UpdateResultRunnable(this, state, response));
            }
        }

        static class UpdateResultRunnable implements Runnable {
            final UpdateResultListener outer;
            final int state;
            final UpdateResponse response;

            UpdateResultRunnable(UpdateResultListener listener, int state, UpdateResponse response) {
                outer = listener;
                this.state = state;
                this.response = response;
            }

            /**
             * For a manual check, state 1 shows a toast saying the version is latest; any other
             * state sets the text to "found" and always opens the dialog. For an automatic check,
             * state 1 only sets the text; otherwise it sets "found" and opens the dialog unless
             * new_version was ignored. For example, an automatic result with an ignored version
             * updates the text but shows no dialog.
             */
            public void run() {
                if (!outer.fragment.checkingUpdate) {
                    if (state == 1)
                        MessageBoxFactory.showInfoToast(outer.fragment.getActivity(), outer.fragment.getString(R.string.update_has_been_latest_version));
                    else
                    {
                        outer.fragment.currentVersionView.setText(R.string.update_has_found);
                        CybezoRedirector.showNewVersionDialog(outer.fragment.getActivity(), response);
                    }
                } else
                if (state == 1)
                {
                    outer.fragment.currentVersionView.setText(R.string.update_has_been_latest_version);
                } else
                {
                    outer.fragment.currentVersionView.setText(R.string.update_has_found);
                    FragmentActivity activity = outer.fragment.getActivity();
                    if (!SettingProvider.isVersionIgnored(activity, response.new_version))
                        CybezoRedirector.showNewVersionDialog(activity, response);
                }
                // Once the first result has been handled, every later result is treated as manual,
                // including a delayed automatic result that lands after a manual tap.
                outer.fragment.checkingUpdate = false;
            }
        }
    }

    static class CheckUpdateClickListener
        implements android.view.View.OnClickListener {
        final CybezoAboutFragment fragment;

        CheckUpdateClickListener(CybezoAboutFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(View view) {
            // The flag is cleared before starting, so this check's result always gives visible
            // feedback, even if the automatic check never reported.
            fragment.checkingUpdate = false;
            UpdateManager.getInstance(fragment.getActivity()).checkUpdateWithListener(fragment.updateListener);
        }
    }

    static class FeedbackClickListener
        implements android.view.View.OnClickListener {
        final CybezoAboutFragment fragment;

        FeedbackClickListener(CybezoAboutFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(View view) {
            FeedbackAgent feedbackAgent = new FeedbackAgent(fragment.getActivity());
            feedbackAgent.d();
        }
    }

    static class SupportPhoneClickListener implements android.view.View.OnClickListener {
        final CybezoAboutFragment fragment;

        SupportPhoneClickListener(CybezoAboutFragment fragment)
        {
            this.fragment = fragment;
        }

        public void onClick(View view) {
            // Reads the number from a child of the tapped row and removes dashes. For example,
            // "12-34-56" becomes "123456" before dialing.
            String phone = ((TextView) view.findViewById(R.id.contact_phone)).getText().toString().replace("-", "");
            ThirdPartyRedirect.dialPhone(fragment.getActivity(), phone);
        }
    }

    static class SupportEmailClickListener
        implements android.view.View.OnClickListener {
        final CybezoAboutFragment fragment;

        SupportEmailClickListener(CybezoAboutFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(View view) {
            // The address is read from a child of the tapped row, so the row layout must contain
            // R.id.contact_email.
            TextView textView = (TextView) view.findViewById(R.id.contact_email);
            ThirdPartyRedirect.composeEmail(fragment.baseActivity, textView.getText().toString());
        }
    }

    static class SupportQqClickListener
        implements android.view.View.OnClickListener {
        final CybezoAboutFragment fragment;

        SupportQqClickListener(CybezoAboutFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(View view) {
        }
    }

    static class LogoLoadListener extends SimpleOnEnterpriseLogoLoadListener
    {

        LogoLoadListener(CybezoAboutFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void onLogoLoaded(Bitmap bitmap)
        {
            // Both the first load and later updates go through showLogo, which applies the
            // activity and null checks and switches to the UI thread.
            fragment.showLogo(bitmap);
        }

        @Override
        public void onLogoUpdated(Bitmap bitmap)
        {
            fragment.showLogo(bitmap);
        }

        final CybezoAboutFragment fragment;
    }

    static class AutoUpdateCheckRunnable implements Runnable
    {

        AutoUpdateCheckRunnable(CybezoAboutFragment fragment)
        {
            this.fragment = fragment;
        }

        public void run()
        {
            // No check on the activity here, unlike EnterpriseAboutFragment.AutoUpdateCheckRunnable.
            UpdateManager.getInstance(fragment.getActivity()).checkUpdateWithListener(fragment.updateListener);
        }

        final CybezoAboutFragment fragment;
    }

    static class ShowLogoRunnable implements Runnable
    {

        ShowLogoRunnable(CybezoAboutFragment fragment, Bitmap bitmap)
        {
            this.fragment = fragment;
            this.bitmap = bitmap;
        }

        public void run()
        {
            // Runs on the UI thread, posted by showLogo.
            fragment.logoView.setImageBitmap(bitmap);
        }

        final CybezoAboutFragment fragment;
        final Bitmap bitmap;
    }
}

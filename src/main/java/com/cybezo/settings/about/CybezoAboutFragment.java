package com.cybezo.settings.about;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.ModuleConfig;
import com.cybezo.baseutils.update.CybezoUpdateListener;
import com.cybezo.config.ScreenParams;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseFragment;
import com.cybezo.login.product.EnterpriseLoginIconLoader;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

/**
 * About page showing the version, logo, support contacts, an update check run on open and a manual
 * one.
 */
public class CybezoAboutFragment extends BaseFragment {

    // true until the first update result arrives or the user starts a check manually
    boolean checkingUpdate = true;
    TextView currentVersionView;
    ImageView logoView;

    /**
     * Results are handled by CybezoAboutFragment$1$1, which reads checkingUpdate to tell the
     * automatic check from a manual one.
     */
    CybezoUpdateListener updateListener = new CybezoAboutFragment$1(this);
    private String versionName;


    @Override
    protected String getPageName() {
        return CybezoAboutFragment.class.toString();
    }

    /**
     * Logo loads may finish off the main thread, so the image is set through runOnUiThread and
     * skipped once the activity is finishing or the bitmap is null.
     */
    protected void showLogo(final Bitmap bitmap) {
        if (getActivity() != null && !getActivity().isFinishing() && bitmap != null) {
            getActivity().runOnUiThread(new CybezoAboutFragment$9(this, bitmap));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The automatic update check starts 300 ms after the activity is created, with
        // checkingUpdate still true.
        logoView.postDelayed(new CybezoAboutFragment$8(this), 300);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_yifangyun, null);
        // versionCode is read but never used; versionName stays null if the package lookup fails.
        int versionCode;
        String packageName = getActivity().getPackageName();
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(
                    packageName, 0).versionName;
            versionCode = getActivity().getPackageManager().getPackageInfo(
                    packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.version)).setText("V " + versionName);
        currentVersionView = (TextView) view.findViewById(R.id.current_version);

        view.findViewById(R.id.lin_check_update).setOnClickListener(new CybezoAboutFragment$2(this));
        view.findViewById(R.id.lin_report).setOnClickListener(new CybezoAboutFragment$3(this));
        view.findViewById(R.id.lin_support_phone).setOnClickListener(new CybezoAboutFragment$4(this));
        view.findViewById(R.id.lin_support_email).setOnClickListener(new CybezoAboutFragment$5(this));
        view.findViewById(R.id.lin_support_qq).setOnClickListener(new CybezoAboutFragment$6(this));
        TextView copyRight = (TextView) view.findViewById(R.id.copyright);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) copyRight.getLayoutParams();
        params.bottomMargin = SystemHelper.dpToPx(getActivity(), 20) + ScreenParams.bottomBarHeight;
        copyRight.setLayoutParams(params);
        logoView = (ImageView) view.findViewById(R.id.loginlogo);
        SettingProvider.getEnterprise(getActivity());
        // Logo is requested at 200 x 80 dp; a cached load and a later refresh both go through
        // showLogo.
        EnterpriseLoginIconLoader.getInstance(getActivity()).loadLogoSized(
                SystemHelper.dpToPx(getActivity(), 200f), SystemHelper.dpToPx(getActivity(), 80f), new CybezoAboutFragment$7(this));
        if (ModuleConfig.isEnterpriseVersion) {
            view.findViewById(R.id.contactmsg).setVisibility(View.GONE);
            copyRight.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog still showing when the fragment goes away.
        MessageBoxFactory.dismissProgressDialog();
    }
}

/*
 * The enterprise about page shows the version and the logo, and runs one automatic update check
 * about 300 ms after the activity is created. There is no manual check or update status text. The
 * only visible outcome of a check is the new-version dialog for any state other than 1. The logo
 * appears at once from the loader's current bitmap and is replaced when loadAboutLogo reports.
 */
package com.cybezo.settings.about;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.baseutils.update.CybezoUpdateListener;
import com.cybezo.baseutils.update.UpdateManager;
import com.cybezo.framework.BaseFragment;
import com.cybezo.login.product.EnterpriseLoginIconLoader;
import com.cybezo.login.product.listener.SimpleOnEnterpriseLogoLoadListener;
import com.cybezo.model.UpdateResponse;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

public class EnterpriseAboutFragment extends BaseFragment {


    ImageView logoView;
    private String versionName;
    CybezoUpdateListener updateListener = new UpdateResultListener(this);


    @Override
    protected String getPageName() {
        // Fragment's toString includes an identity hash, so the page name differs between
        // instances.
        return toString();
    }

    protected void showLogo(final Bitmap bitmap) {
        if (getActivity() != null && !getActivity().isFinishing() && bitmap != null) {
            getActivity().runOnUiThread(new ShowLogoRunnable(this, bitmap));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logoView.postDelayed(new AutoUpdateCheckRunnable(this), 300);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_enterprise, null);
        String packageName = getActivity().getPackageName();
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(
                    packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.version)).setText("V " + versionName);
        logoView = (ImageView) view.findViewById(R.id.loginlogo);
        // Shows the loader's current bitmap immediately, so the page has a logo while
        // loadAboutLogo is still running.
        logoView.setImageBitmap(EnterpriseLoginIconLoader.getInstance(getActivity()).getLogoBitmap());
        EnterpriseLoginIconLoader.getInstance(getActivity()).loadAboutLogo(
                SystemHelper.dpToPx(getActivity(), 200f), SystemHelper.dpToPx(getActivity(), 80f), new SimpleOnEnterpriseLogoLoadListener() {
                    @Override
                    public void onLogoLoaded(Bitmap bitmap) {
                        // A first load goes through showLogo, which checks the activity and the
                        // bitmap and switches to the UI thread.
                        showLogo(bitmap);
                    }

                    @Override
                    public void onLogoUpdated(Bitmap bitmap) {
                        // An update sets the image directly, with no activity or null check, so
                        // this relies on the callback arriving on the UI thread.
                        logoView.setImageBitmap(bitmap);
                    }
                });
        return view;
    }

    static class UpdateResultListener
        implements CybezoUpdateListener {
        final EnterpriseAboutFragment fragment;
        UpdateResultListener(EnterpriseAboutFragment fragment){
            this.fragment = fragment;
        }

        @Override
        public void onUpdateResult(int state, final UpdateResponse response){
            // State 1 means no update is available. Any other state opens the dialog, provided the
            // activity is still present and not finishing.
            if(state != 1 && fragment.baseActivity != null && !fragment.baseActivity.isFinishing())
                CybezoRedirector.showNewVersionDialog(fragment.baseActivity, response);
        }
    }

    static class AutoUpdateCheckRunnable implements Runnable{
        final EnterpriseAboutFragment fragment;

        AutoUpdateCheckRunnable(EnterpriseAboutFragment fragment){
            this.fragment = fragment;
        }

        public void run(){
            // If the page was closed within the 300 ms delay, baseActivity is null or finishing
            // and no check starts.
            if(fragment.baseActivity != null && !fragment.baseActivity.isFinishing())
                UpdateManager.getInstance(fragment.baseActivity).checkUpdateWithListener(fragment.updateListener);
        }
    }

    static class ShowLogoRunnable implements Runnable{
        final EnterpriseAboutFragment fragment;
        final Bitmap bitmap;

        ShowLogoRunnable(EnterpriseAboutFragment fragment, Bitmap bitmap){
            this.fragment = fragment;
            this.bitmap = bitmap;
        }

        public void run(){
            // Runs on the UI thread, posted by showLogo.
            fragment.logoView.setImageBitmap(bitmap);
        }
    }
}

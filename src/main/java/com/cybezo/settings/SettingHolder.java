/*
 * Binds the settings layout. It looks up each row and value view, sets the two switches from
 * SettingProvider, and attaches one listener per row; each listener holds this holder to reach the
 * fragment and context. The fragment then pushes data in through the update methods: login text,
 * used against total storage with a progress bar, viewer mode labels, the transport badge count
 * and the lock status. Listeners read context, fragment and both switches directly, so those
 * fields are package-visible.
 */
package com.cybezo.settings;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.model.Contact;
import com.cybezo.security.lock.LockManager;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.Utils;
import com.cybezo.widget.switchbutton.SwitchButton;
import com.cybezo.widget.view.BadgeView;
import com.cybezo.zsyp.R;
import com.renvanix.TransportManagerNew;

class SettingHolder {
    private TextView emailView;
    private TextView spaceView;
    /**
     * Context passed in by the fragment; the switch listeners write preferences through it.
     */
    Context context;
    SwitchButton wifyDownloadSwitch;
    SwitchButton keepLoginSwitch;
    final SettingFragment fragment;
    private TextView viewerDocModelView;
    private TextView viewerPptModelView;
    private ProgressBar progressBar;
    private View downloadItemView;
    private BadgeView transportBadge;
    private View moreUserInfoView;
    private View aboutView;
    private View transportView;
    private View cacheView;
    private View viewerDocView;
    private View viewerPptView;
    private View wifyDownloadView;
    private View keepLoginView;
    private View languageView;
    private View passwordLockView;
    private TextView passwordStatusView;

    public SettingHolder(SettingFragment fragment, Context context, View view) {
        this.fragment = fragment;
        this.context = context;
        bindViews(view);
    }

    final void refreshPasswordStatus() {
        if (passwordStatusView != null) {
            // Shows the open label when the lock is enabled or active, and the close label only
            // when both are false.
            passwordStatusView.setText((LockManager.getInstance().isLockEnabled() || LockManager.getInstance().isLockActive()) ? R.string.open : R.string.close);
        }
    }

    private void bindViews(View view) {
        emailView = (TextView) view.findViewById(R.id.email_addr);
        spaceView = (TextView) view.findViewById(R.id.server_space);
        downloadItemView = view.findViewById(R.id.view_download_item);
        // The badge has to exist before updateTransportNum below, which otherwise skips the count
        // because it finds no badge.
        transportBadge = new BadgeView(fragment.getActivity(), downloadItemView);
        transportBadge.setBadgePosition(7);
        updateTransportNum(TransportManagerNew.getTotalTaskCount());
        progressBar = (ProgressBar) view.findViewById(R.id.space_progress);

        wifyDownloadSwitch = (SwitchButton) view.findViewById(R.id.wify_download_only);
        // Both switches get their stored state without animation before any change listener is
        // attached.
        wifyDownloadSwitch.setCheckedImmediately(SettingProvider.isWifyDownload(context));
        keepLoginSwitch = (SwitchButton) view.findViewById(R.id.keep_login_on);
        keepLoginSwitch.setCheckedImmediately(SettingProvider.isKeepLoginState(context));

        viewerDocModelView = (TextView) view.findViewById(R.id.viewer_doc_model);
        viewerPptModelView = (TextView) view.findViewById(R.id.viewer_ppt_model);
        moreUserInfoView = view.findViewById(R.id.lin_more_userinfo);
        moreUserInfoView.setOnClickListener(new MoreUserInfoClickListener(this));
        aboutView = view.findViewById(R.id.lin_about);
        aboutView.setOnClickListener(new AboutClickListener(this));
        transportView = view.findViewById(R.id.lin_transport);
        transportView.setOnClickListener(new TransportClickListener(this));
        cacheView = view.findViewById(R.id.lin_cache);
        cacheView.setOnClickListener(new CacheClickListener(this));
        viewerDocView = view.findViewById(R.id.lin_viewer_doc);
        viewerDocView.setOnClickListener(new ViewerDocClickListener(this));
        viewerPptView = view.findViewById(R.id.lin_viewer_ppt);
        viewerPptView.setOnClickListener(new ViewerPptClickListener(this));

        wifyDownloadView = view.findViewById(R.id.lin_wify_download_only);
        wifyDownloadView.setOnClickListener(new WifyDownloadRowClickListener(this));
        // This setChecked runs before the change listener is set, so restoring the stored value
        // does not write it back.
        wifyDownloadSwitch.setChecked(SettingProvider.isWifyDownload(fragment.getActivity()));
        wifyDownloadSwitch.setOnCheckedChangeListener(new WifyDownloadCheckedListener(this));

        keepLoginView = view.findViewById(R.id.layout_keep_login);
        keepLoginSwitch.setChecked(SettingProvider.isKeepLoginState(fragment.getActivity()));
        keepLoginView.setOnClickListener(new KeepLoginRowClickListener(this));
        keepLoginSwitch.setOnCheckedChangeListener(new KeepLoginCheckedListener(this));

        //切换语言
        languageView = view.findViewById(R.id.lin_language);
        languageView.setOnClickListener(new LanguageClickListener(this));

        passwordLockView = view.findViewById(R.id.lin_password_lock);
        passwordLockView.setOnClickListener(new PasswordLockClickListener(this));
        passwordStatusView = (TextView) view.findViewById(R.id.tv_password_status);
    }

    final void updateTransportNum(int transportSize) {
        AppDebug.debug(fragment.getPageName(), " ============================>>>>>>>>>>>>> updateTransportNum " + transportSize + transportBadge);
        if (transportBadge != null) {
            // A count of zero or less hides the badge, while 3 shows the text 3.
            if (transportSize <= 0) {
                transportBadge.hide();
            } else {
                transportBadge.setText(String.valueOf(transportSize));
                transportBadge.show();
            }
        }
    }

    public void updateDocModel(int model) {
        // 0 selects the horizontal label; any other value, such as 1, shows vertical.
        if (model == 0) {
            viewerDocModelView.setText(fragment.getResources().getString(R.string.horizontal));
        } else {
            viewerDocModelView.setText(fragment.getResources().getString(R.string.vertical));
        }
    }

    public void updateSpace(Contact user) {
        try {
            // Used space of zero or less shows as 0 B without formatting, while the total is
            // always passed to formatSize with the no-limit label.
            String used = Long.valueOf(user.getSpace_used()) > 0 ?
                    Utils.formatSize(user.getSpace_used(), fragment.getString(R.string.no_limited))
                    : "0 B";
            String amount = Utils.formatSize(user.getSpace_total(), fragment.getString(R.string.no_limited)
            );
            String progress = used + "/" + amount;
            spaceView.setText(progress);
            // The bar appears only for a positive total; with a total of zero or less it is hidden
            // and only the text remains.
            if (Long.valueOf(user.getSpace_total()) > 0) {
                // Integer percentage computed in long before the cast: 500 used of 1000 gives 50,
                // and 5 used of 1000 gives 0, which the next line raises to 1.
                int posit = (int) ((Long.valueOf(user.getSpace_used()) * 100) / Long.valueOf(user.getSpace_total()));
                // show at least 1% when some space is used
                posit = posit <= 0 && Long.valueOf(user.getSpace_used()) > 0 ? 1 : posit;
                progressBar.setProgress(posit);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updatePptModel(int model) {
        // Same mapping as updateDocModel, applied to the slide viewer label.
        if (model == 0) {
            viewerPptModelView.setText(fragment.getResources().getString(R.string.horizontal));
        } else {
            viewerPptModelView.setText(fragment.getResources().getString(R.string.vertical));
        }
    }

    public void updateLogin(Contact user) {
        if (emailView != null) {
            String email = user.getLogin();
            // Logins over 25 characters keep their first 22 and gain three dots, so a 30-character
            // login shows as 25 characters; a null login is set unchanged.
            if (email != null && email.length() > 25) {
                email = email.substring(0, 22) + "...";
            }
            emailView.setText(email);
        }
    }
}

/*
 * Settings tab that inflates its layout, builds a SettingHolder to bind rows and listeners, and
 * keeps the account and transport figures current. The holder is created in onCreateView, which
 * Android runs before onActivityCreated and onStart, so the fetch and the cached-contact display
 * find it in place. onStart fills the rows from the cached contact. GetUserAccountTask refreshes
 * the account from the network at creation and after request code 7. Other screens push figures in
 * through updateTransportNum and updateSpace, which do nothing before the view exists.
 */
package com.cybezo.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.Contact;
import com.cybezo.model.UserInfo;
import com.cybezo.network.NetworkException;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;
import com.renvanix.TransportManagerNew;

public class SettingFragment extends BaseFragment {
    /**
     * Last known account, set from the cache in onStart, by the fetch tasks, and by
     * MoreUserInfoClickListener.
     */
    UserInfo userInfo;
    SettingHolder holder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppDebug.debug(getPageName(), " ================================>>>> onCreateView");
        // Inflated without a parent, so the layout params are set by hand to fill the container.
        View view = inflater.inflate(R.layout.mainsetting, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        holder = new SettingHolder(this, baseActivity, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getPageName() {
        return "SettingTab";
    }

    public void updateTransportNum(int size) {
        if (holder != null) {
            holder.updateTransportNum(size);
        }
    }

    public void updateSpace(Contact userInfo) {
        if (holder != null) {
            holder.updateSpace(userInfo);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TaskBuilder.getInstance().startTask(new GetUserAccountTask(this));
    }

    @Override
    public boolean handleException(NetworkException e) {
        // Any open progress dialog is closed before the base class handles the error.
        MessageBoxFactory.dismissProgressDialog();
        return super.handleException(e);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 refreshes the badge with the current total transport task count.
        if (2 == requestCode) {
            holder.updateTransportNum(TransportManagerNew.getTotalTaskCount());
        }
        if (7 == requestCode) {
            TaskBuilder.getInstance().startTask(new GetUserAccountTask(this));
        }
    }

    public void updateContact(Contact contact) {
        holder.updateLogin(contact);
        holder.updateSpace(contact);
        holder.updateDocModel(SettingProvider.getDocReviewState(getActivity()));
        holder.updatePptModel(SettingProvider.getPptReviewState(getActivity()));
    }

    @Override
    public void onStart() {
        super.onStart();
        userInfo = SettingProvider.getContact(getActivity());
        if (userInfo != null) {
            updateContact(userInfo);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (holder != null) {
            holder.refreshPasswordStatus();
        }
    }
}

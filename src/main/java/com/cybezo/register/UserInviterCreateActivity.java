/*
 * Builds its screen in code: a description and one button that opens SetNewExpireTimeDialog.
 * UserInviterSendActivity.getExpireSeconds turns the chosen position into a validity value.
 * createInviteLink then asks the server for a link in a task started through TaskBuilder while a
 * loading box shows. On a non-null response the send screen starts with that response and a
 * readable label for the same validity. The static instance is set in onCreate and cleared in
 * onDestroy only if it still points to this object.
 */
package com.cybezo.register;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.baseutils.TimeUtils;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.SetNewExpireTimeDialog;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

/**
 * Creates the enterprise's invitation link with a chosen validity, then shows it on the send
 * screen. The live instance is kept so the send screen can close this one on back.
 */
public class UserInviterCreateActivity extends BaseActivity {
    public static UserInviterCreateActivity instance;

    @Override
    public boolean isCustomToolbar() {
        ActionBarHelperNew.setTitleWithBack(this, getString(R.string.invite_member), true);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = SystemHelper.dpToPx(this, 16f);
        layout.setPadding(padding, padding, padding, padding);
        TextView desc = new TextView(this);
        desc.setText(getString(R.string.desc_invitelink_create, getString(R.string.app_name)));
        layout.addView(desc);
        Button createButton = new Button(this);
        createButton.setId(R.id.create_invite_link);
        createButton.setText(R.string.create_invite_link);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetNewExpireTimeDialog dialog = new SetNewExpireTimeDialog();
                dialog.setOnMenuItemClickListener(new SetNewExpireTimeDialog.OnMenuItemClicked() {
                    @Override
                    public void onMenuItemClicked(int position, DialogFragment fragment) {
                        // Only the position is used, and the dialog fragment passed along is
                        // ignored.
                        createInviteLink(UserInviterSendActivity.getExpireSeconds(position));
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putString("Title_Name", getString(R.string.set_new_validity));
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), "ExpireTimeSet");
            }
        });
        layout.addView(createButton);
        setContentView(layout);
    }

    /**
     * expireTime is the value from getExpireSeconds, and it is both sent to the server and turned
     * into the interval label shown on the send screen.
     */
    final void createInviteLink(final long expireTime) {
        MessageBoxFactory.showLoading(this, getString(R.string.submiting));
        TaskBuilder.getInstance().startTask(new BaseProcessable() {
            @Override
            protected Object process(Bundle params) {
                return NetworkManager.initInstance(UserInviterCreateActivity.this).createInviteLink(expireTime, UserInviterCreateActivity.this);
            }

            @Override
            protected void deliverResult(Object result) {
                // The loading box is dismissed whatever the outcome. A null result leaves the user
                // on this screen, and a finishing activity starts nothing.
                MessageBoxFactory.dismissProgressDialog();
                if (result != null && !isFinishing()) {
                    CybezoRedirector.startInviterSendWithTime(UserInviterCreateActivity.this, (DataTypes.InviteLinkResponse) result,
                            TimeUtils.getIntervalLabel(getResources(), expireTime));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps a newer instance, created before this one is destroyed, from
        // being cleared.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}

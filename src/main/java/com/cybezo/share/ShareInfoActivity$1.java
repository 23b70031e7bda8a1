package com.cybezo.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SystemHelper;

class ShareInfoActivity$1 implements View.OnClickListener
{
    final ShareInfoActivity activity;

    ShareInfoActivity$1(ShareInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        String password = this.activity.passwordInput.getText().toString();
        if (!TextUtils.isEmpty(password))
        {
            Bundle bundle = new Bundle();
            bundle.putLong("linked_id", this.activity.shareItemBundle.share_link_id);
            bundle.putString("password", password);
            TaskBuilder.getInstance().startTask(new ShareInfoActivity$GetShareLinkInfoTask(this.activity), bundle);
            SystemHelper.hideSoftInput(this.activity.passwordInput);
            // 0 is View.VISIBLE.
            this.activity.loadingView.setVisibility(0);
        }
    }
}

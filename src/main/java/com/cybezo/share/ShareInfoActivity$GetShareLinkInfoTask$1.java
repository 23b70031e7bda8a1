package com.cybezo.share;

import com.cybezo.model.DataTypes;
import com.cybezo.zsyp.R;

class ShareInfoActivity$GetShareLinkInfoTask$1 implements Runnable
{
    final ShareInfoActivity$GetShareLinkInfoTask task;
    final Object result;

    ShareInfoActivity$GetShareLinkInfoTask$1(ShareInfoActivity$GetShareLinkInfoTask task, Object result)
    {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run()
    {
        // 8 is View.GONE.
        this.task.activity.loadingView.setVisibility(8);
        if ((this.result != null) && ((this.result instanceof DataTypes.SharedLink)))
            this.task.activity.showShareLink((DataTypes.SharedLink) this.result);
        else if ((this.result != null) && ((this.result instanceof Boolean)) && (!((Boolean) this.result).booleanValue()))
        {
            this.task.activity.passwordPanel.setVisibility(0);
            this.task.activity.passwordTitle.setTextColor(this.task.activity.getResources().getColor(R.color.red));
            this.task.activity.passwordTitle.setText(R.string.password_invalid);
        }
        else
        {
            this.task.activity.filePanel.setVisibility(8);
            this.task.activity.expiredPanel.setVisibility(8);
        }
    }
}

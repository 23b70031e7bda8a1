package com.cybezo.share;

class ShareInfoActivity$4 implements Runnable
{
    final ShareInfoActivity activity;

    ShareInfoActivity$4(ShareInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        this.activity.passwordPanel.setVisibility(0);
    }
}

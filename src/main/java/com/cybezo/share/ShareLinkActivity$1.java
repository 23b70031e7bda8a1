package com.cybezo.share;

import android.os.Bundle;

import com.cybezo.taskpoll.TaskBuilder;

class ShareLinkActivity$1 implements ShareLinkListFragment.OnDataUpdateListener
{
    final ShareLinkActivity activity;

    ShareLinkActivity$1(ShareLinkActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void loadPage(int pageNumber)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("pageNumber", pageNumber);
        TaskBuilder.getInstance().startTask(this.activity.shareLinkListTask, bundle, true);
    }

    @Override
    public void requestRefresh()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("pageNumber", 1);
        bundle.putBoolean("needClear", true);
        TaskBuilder.getInstance().startTask(this.activity.shareLinkListTask, bundle, true);
    }
}

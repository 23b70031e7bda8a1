package com.cybezo.share;

import com.cybezo.model.DataTypes;

class ShareLinkActivity$GetShareLinkListTask$1 implements Runnable
{
    final ShareLinkActivity$GetShareLinkListTask task;
    final Object result;

    ShareLinkActivity$GetShareLinkListTask$1(ShareLinkActivity$GetShareLinkListTask task, Object result)
    {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run()
    {
        // Runs only for a non-null result, because onProcessed drops nulls.
        if (((Boolean) this.result).booleanValue())
        {
            DataTypes.SharedLink[] links = this.task.response.share_links;
            this.task.activity.listFragment.showItemHeader(this.task.activity.item, this.task.response.share_links_count);
            this.task.activity.listFragment.setLinks(links, this.task.needClear);
            this.task.activity.listFragment.hideLoading();
        }
        else
        {
            // An empty state is shown only when the first page fails; a later page failing keeps
            // the rows already loaded.
            if (this.task.pageNumber == 1)
                this.task.activity.listFragment.showEmptyView();
            this.task.activity.listFragment.hideLoading();
        }
        // Released on the UI thread, which allows the next page load.
        this.task.loading = false;
    }
}

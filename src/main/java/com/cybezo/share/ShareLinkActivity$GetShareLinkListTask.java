package com.cybezo.share;

import android.content.Context;
import android.os.Bundle;

import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;

class ShareLinkActivity$GetShareLinkListTask extends BaseProcessable
{
    DataTypes.GetShareLinksResponse response;
    final ShareLinkActivity activity;
    /**
     * needClear and pageNumber hold the last request; the UI runnable reads them.
     */
    boolean needClear = false;
    int pageNumber = 0;
    boolean loading = false;

    ShareLinkActivity$GetShareLinkListTask(ShareLinkActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    protected Object process(Bundle bundle)
    {
        Boolean result;
        // A request made while a load is still running is dropped. Its bundle is never read, and
        // the null result means the UI is not updated.
        if (!this.loading)
        {
            this.loading = true;
            if (bundle != null)
            {
                // With no bundle, the previous page number and clear flag are reused.
                this.pageNumber = bundle.getInt("pageNumber");
                this.needClear = bundle.getBoolean("needClear", false);
            }
            // Folders and files use different endpoints. A null response counts as failure.
            this.response = (this.activity.item.isFolder() ? NetworkManager.initInstance((Context) this.activity).getFolderShareLinks(this.activity.item.getId().longValue(), this.pageNumber, this.activity) : NetworkManager.initInstance((Context) this.activity).getFileShareLinks(this.activity.item.getId().longValue(), this.pageNumber, this.activity));
            if (this.response == null)
                result = Boolean.valueOf(false);
            else
                result = Boolean.valueOf(true);
        }
        else
        {
            // a page is already being loaded
            result = null;
        }
        return result;
    }

    @Override
    protected void deliverResult(Object result)
    {
        if ((result != null) && (!this.activity.isFinishing()))
            this.activity.runOnUiThread(new ShareLinkActivity$GetShareLinkListTask$1(this, result));
    }
}

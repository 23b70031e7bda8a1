package com.cybezo.share;

import android.content.Context;
import android.os.Bundle;

import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;

class ShareInfoActivity$GetShareLinkInfoTask extends BaseProcessable
{
    final ShareInfoActivity activity;

    ShareInfoActivity$GetShareLinkInfoTask(ShareInfoActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    protected Object process(Bundle bundle)
    {
        long linkId = bundle.getLong("linked_id");
        // Null on the first fetch, which tells the two Boolean outcomes apart.
        String password = bundle.getString("password");
        Object sharedLink = NetworkManager.initInstance((Context) this.activity).getSharedLink(linkId, password, this.activity);
        Object result;
        // false: a password was given but no link came back; true: no link without a password
        if ((password != null) && (sharedLink == null))
            result = Boolean.valueOf(false);
        else if (sharedLink == null)
            result = Boolean.valueOf(true);
        else
            result = sharedLink;
        return result;
    }

    @Override
    protected void deliverResult(Object result)
    {
        // Results that arrive after the activity starts finishing are dropped, so no views are
        // touched.
        if (!this.activity.isFinishing())
            this.activity.runOnUiThread(new ShareInfoActivity$GetShareLinkInfoTask$1(this, result));
    }
}

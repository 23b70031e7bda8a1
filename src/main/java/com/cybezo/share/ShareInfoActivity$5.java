package com.cybezo.share;

import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.model.item.BaseItem;

class ShareInfoActivity$5 implements View.OnClickListener
{
    final ShareInfoActivity activity;

    ShareInfoActivity$5(ShareInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        this.activity.requestAccess(false);
        BaseItem baseItem;
        if (this.activity.sharedLink.item.isFolder())
            baseItem = this.activity.sharedLink.item.convertToFolder();
        else
            baseItem = this.activity.sharedLink.item.convertToFile();
        CybezoRedirector.startMessageSaveItemSelect(this.activity, baseItem);
    }
}

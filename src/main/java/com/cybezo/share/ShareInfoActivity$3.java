package com.cybezo.share;

import android.content.Intent;
import android.os.Bundle;

import com.cybezo.model.item.BaseItem;
import com.cybezo.zsyp.R;

class ShareInfoActivity$3 implements Runnable
{
    final ShareInfoActivity activity;
    final Intent data;

    ShareInfoActivity$3(ShareInfoActivity activity, Intent data)
    {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run()
    {
        Bundle extras = this.data.getExtras();
        BaseItem baseItem = (BaseItem) extras.getSerializable("ItemInfo");
        boolean itemDeleted = this.data.getBooleanExtra("item_deleted", false);
        if ((baseItem != null) && (itemDeleted))
        {
            // 8 is View.GONE and 0 is View.VISIBLE.
            this.activity.passwordPanel.setVisibility(8);
            this.activity.filePanel.setVisibility(8);
            this.activity.expiredPanel.setVisibility(0);
            this.activity.errorMessageView.setText(this.activity.getString(R.string.exception_share_link_item_not_found));
        }
    }
}

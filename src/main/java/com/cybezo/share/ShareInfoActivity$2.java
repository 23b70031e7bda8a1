package com.cybezo.share;

import android.content.Context;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.zsyp.R;

class ShareInfoActivity$2 implements View.OnClickListener
{
    final ShareInfoActivity activity;

    ShareInfoActivity$2(ShareInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        this.activity.requestAccess(true);
        if (!this.activity.sharedLink.item.isFolder())
        {
            // A file needs preview permission, otherwise a message box is shown; a folder always
            // opens.
            if (PermissionsManager.canPreview(this.activity.sharedLink.item.parsePermissions()))
                CybezoRedirector.startItemBrowser(this.activity, this.activity.sharedLink.item.convertToFile(), null, this.activity.sharedLink.has_access_already);
            else
                MessageBoxFactory.showInfoToast((Context) this.activity, this.activity.getString(R.string.no_permission_preview));
        }
        else
            CybezoRedirector.startFileBrowserNormal(this.activity, this.activity.sharedLink.item.convertToFolder(), !this.activity.sharedLink.has_access_already);
    }
}

package com.cybezo.login.product;

import android.os.Bundle;

import com.cybezo.login.product.listener.OnEnterpriseLogoLoadListener;
import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.utils.SettingProvider;
import com.renvanix.download.DownloadFileTool;

/**
 * Shared background step: fetch the enterprise's material info and, when shouldUpdate agrees, save
 * it and download both logos into the cache directory.
 */
class EnterpriseLoginIconLoader$BaseGetEnterpriseBitmap extends BaseProcessable {

    protected OnEnterpriseLogoLoadListener listener3;
    protected DownloadFileTool downloader;
    protected int width;
    protected int height;
    final EnterpriseLoginIconLoader loader;

    public EnterpriseLoginIconLoader$BaseGetEnterpriseBitmap(EnterpriseLoginIconLoader loader, int width,
                                                             int height, OnEnterpriseLogoLoadListener listener) {
        this.loader = loader;
        this.listener3 = listener;
        this.width = width;
        this.height = height;
    }

    @Override
    protected Object process(Bundle bundle) {
        if (this.loader.context != null) {
            long eid = this.loader.getEnterpriseId();
            DataTypes.MaterialInfo info = NetworkManager.initInstance(this.loader.context)
                    .getEnterpriseMaterialInfo(eid, new EnterpriseLoginIconLoader$BaseGetEnterpriseBitmap$1(this));
            this.downloader = new DownloadFileTool(this.loader.context, new EnterpriseLoginIconLoader$BaseGetEnterpriseBitmap$2(this));
            if (EnterpriseLoginIconLoader.shouldUpdate(this.loader, info)) {
                // The material info is saved before any download starts.
                SettingProvider.saveMaterialInfo(this.loader.context, info);
                this.downloadLogos(info);
            } else if (this.listener3 != null) {
                this.listener3.onUpdateSkipped();
            }

        }
        // Always returns true. Subclasses judge success by checking the files, not by this value.
        return true;
    }

    protected void downloadLogos(DataTypes.MaterialInfo info) {
        if (info != null) {
            long eid = this.loader.getEnterpriseId();
            // File names match the paths built in getInstance: "<eid>_loginlogo.png" and
            // "<eid>_aboutlogo.png" under the cache directory.
            this.downloader.download(info.launch_url, this.loader.context.getCacheDir().getPath(),
                    eid + "_loginlogo.png");
            this.downloader.download(info.material_url, this.loader.context.getCacheDir().getPath(),
                    eid + "_aboutlogo.png");
        } else if (this.listener3 != null) {
            this.listener3.onUpdateFailed();
        }

    }

    @Override
    protected void deliverResult(Object result) {

    }
}

package com.cybezo.login.product;

import com.cybezo.baseutils.ImageUtil;
import com.cybezo.login.product.listener.OnEnterpriseLogoLoadListener;
import com.cybezo.utils.SystemHelper;

/**
 * Login-logo task. After the shared process step it reports the new file, or onUpdateFailed when
 * the file is absent.
 */
class EnterpriseLoginIconLoader$1 extends EnterpriseLoginIconLoader$BaseGetEnterpriseBitmap {
    final EnterpriseLoginIconLoader iconLoader;

    EnterpriseLoginIconLoader$1(EnterpriseLoginIconLoader loader, int width, int height, OnEnterpriseLogoLoadListener listener) {
        super(loader, width, height, listener);
        this.iconLoader = loader;
    }

    @Override
    protected void deliverResult(Object result) {
        if (this.listener3 != null) {
            // File existence is the only success check. Decoding uses the loader's fixed
            // login-logo size, not this task's width and height.
            if (SystemHelper.fileExists(this.iconLoader.loginLogoPath))
                this.listener3.onLogoUpdated(ImageUtil.decodeFile(this.iconLoader.context, this.iconLoader.loginLogoPath, this
                        .iconLoader.loginLogoWidth, this.iconLoader.loginLogoHeight));
            else
                this.listener3.onUpdateFailed();
        }
    }
}

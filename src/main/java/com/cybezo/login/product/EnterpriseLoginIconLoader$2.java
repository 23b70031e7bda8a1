package com.cybezo.login.product;

import com.cybezo.baseutils.ImageUtil;
import com.cybezo.login.product.listener.OnEnterpriseLogoLoadListener;
import com.cybezo.utils.SystemHelper;

/**
 * About-logo task: the same process step as the login logo, then the about logo file is reported
 * at the size asked for, or onUpdateFailed when the file is absent.
 */
class EnterpriseLoginIconLoader$2 extends EnterpriseLoginIconLoader$BaseGetEnterpriseBitmap {
    final EnterpriseLoginIconLoader iconLoader;

    EnterpriseLoginIconLoader$2(EnterpriseLoginIconLoader loader, int width, int height, OnEnterpriseLogoLoadListener listener) {
        super(loader, width, height, listener);
        this.iconLoader = loader;
    }

    @Override
    protected void deliverResult(Object result) {
        // Without a listener the result is dropped.
        if (this.listener3 != null) {
            // The result object is ignored. Whether the file exists decides the outcome, and the
            // file is decoded at width by height.
            if (SystemHelper.fileExists(this.iconLoader.aboutLogoPath))
                this.listener3.onLogoUpdated(ImageUtil.decodeFile(this.iconLoader.context, this.iconLoader.aboutLogoPath, this.width,
                        this.height));
            else
                this.listener3.onUpdateFailed();
        }
    }
}

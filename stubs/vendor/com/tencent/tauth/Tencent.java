/*
 * Stand-in for the QQ open SDK's Tencent entry point. QQ is not installed here, so a share is
 * answered with an error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Shares to a QQ friend.
     */
    public void a(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ is not installed"));
    }
}

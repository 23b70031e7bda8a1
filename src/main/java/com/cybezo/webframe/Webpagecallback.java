package com.cybezo.webframe;

import android.webkit.JavascriptInterface;

import com.cybezo.webframe.callback.OnJsonLoadSuccessed;

/**
 * The object a page's script calls under the bridge name given to WebPage.addJsCallback. It is
 * called on the WebView's own thread, not the UI thread.
 */
public class Webpagecallback {
    private OnJsonLoadSuccessed listener;

    public Webpagecallback(OnJsonLoadSuccessed listener) {
        this.listener = listener;
    }

    /**
     * Without the annotation, script cannot see this method. With a null listener the JSON is
     * dropped.
     */
    @JavascriptInterface
    public void onJsonLoaded(String json) {
        if (listener != null)
            listener.onJsonLoaded(json);
    }
}

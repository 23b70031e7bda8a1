package com.cybezo.webframe.callback;

/**
 * Receives the JSON a web page hands to the app through its JS bridge.
 */
public interface OnJsonLoadSuccessed {
    /**
     * Runs on the WebView's own thread, as Webpagecallback calls it.
     */
    void onJsonLoaded(String json);
}

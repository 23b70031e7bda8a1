package com.cybezo.webframe.callback;

/**
 * Follows the loading of a WebPage.
 */
public interface OnPageLoadStateChanged {
    void onLoadStarted();

    void onTitleReceived(String title);

    /**
     * Reported only when the page itself fails, not its images or scripts.
     */
    void onLoadFailed();
}

package com.cybezo.webframe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cybezo.webframe.callback.OnPageLoadStateChanged;

import java.util.Map;

/**
 * A WebView for the server's mobile pages: script on, links stay inside, load state reported to
 * one listener.
 */
public class WebPage extends WebView {
    /**
     * Only one listener is held; setting another replaces it, and null stops the reports.
     */
    private OnPageLoadStateChanged stateListener;

    @SuppressLint("SetJavaScriptEnabled")
    public WebPage(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // DOM storage lets the pages use localStorage and sessionStorage.
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // false lets this WebView load the link itself instead of handing it to another
                // app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (stateListener != null)
                    stateListener.onLoadStarted();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the page itself failing counts; a missing image or script does not.
                if (stateListener != null && request.isForMainFrame())
                    stateListener.onLoadFailed();
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (stateListener != null)
                    stateListener.onTitleReceived(title);
            }
        });
    }

    public void setOnPageLoadStateChanged(OnPageLoadStateChanged listener) {
        this.stateListener = listener;
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJsCallback(String name, Webpagecallback callback) {
        // Script sees the callback as a global object of this name, but only its methods marked
        // @JavascriptInterface. Pages loaded before this call do not get it.
        addJavascriptInterface(callback, name);
    }

    /**
     * A null header map loads the url with no extra headers.
     */
    public void loadPage(String url, Map<String, String> extraHeaders) {
        if (extraHeaders == null)
            loadUrl(url);
        else
            loadUrl(url, extraHeaders);
    }

    public boolean canNavigateBack() {
        return canGoBack();
    }

    /**
     * Goes back one page; false when there is no history left.
     */
    public boolean navigateBack() {
        // Without this check, goBack on an empty history does nothing, and the caller could not
        // tell.
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    public void destroyPage() {
        // Loading stops first so no callback reaches the listener during teardown. The view must
        // not be used after destroy.
        stopLoading();
        destroy();
    }
}

/*
 * Passes WebView callbacks on to the owning JSWebView's listener: page start, page finish and load
 * errors. On finish it also asks the view for the load callback registered for the finished URL
 * and runs it if there is one.
 */
package com.elravo.fzmobile.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Forwards page start, finish and errors of a JSWebView to its listener, and runs the load
 * callback registered for a finished page.
 */
public class JSWebClient extends WebViewClient {
    private final Logger logger = Logger.getLogger("JSWebClient");
    private final JSWebView view;

    public JSWebClient(JSWebView view) {
        this.view = view;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        view.getListener().onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // The listener hears of the finish before any load callback runs.
        view.getListener().onPageFinished(view, url);
        try {
            // A URL that is not a valid URI means no callback runs; the exception is only logged
            // at FINE.
            JSWebOnLoadCallback callback = view.getAndRemoveCallback(new URI(url));
            if (callback != null) callback.onLoad();
        } catch (URISyntaxException e) {
            logger.log(Level.FINE, "No load callback for " + url);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        view.getListener().onErrorOccured(view, failingUrl, errorCode);
    }
}

package com.elravo.fzmobile.webview;

import android.graphics.Bitmap;

/**
 * The listener of a JSWebView nobody listens to: does nothing and leaves back presses alone.
 */
public class JSWebViewEmptyListener implements JSWebViewListener {

    @Override
    public void onPageStarted(JSWebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(JSWebView view, String url) {
    }

    @Override
    public void onErrorOccured(JSWebView view, String url, int errorCode) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}

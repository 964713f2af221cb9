package com.elravo.fzmobile.webview;

import android.graphics.Bitmap;

/**
 * Told about the pages of one JSWebView.
 */
public interface JSWebViewListener {

    void onPageStarted(JSWebView view, String url, Bitmap favicon);

    void onPageFinished(JSWebView view, String url);

    void onErrorOccured(JSWebView view, String url, int errorCode);

    /**
     * @return true when the back press was handled
     */
    boolean onBackPressed();
}

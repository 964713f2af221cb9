package com.elravo.fzmobile.webview;

import android.webkit.WebChromeClient;

/**
 * The chrome client of a JSWebView; having one lets the pages open dialogs such as alerts.
 */
public class JSWebChromeClient extends WebChromeClient {

    public JSWebChromeClient(JSWebView view) {
    }
}

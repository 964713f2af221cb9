package com.elravo.fzmobile.webview;

/**
 * Called once, when the page of the URI it was registered for has finished loading.
 */
public interface JSWebOnLoadCallback {

    void onLoad();
}

package com.elravo.fzmobile.webview;

import android.graphics.Rect;

/**
 * Told when a JSWebView is invalidated or changes visibility.
 */
public interface JSWebViewStateListener {

    void onJSWebViewInvalidate();

    void onJSWebViewInvalidate(int left, int top, int right, int bottom);

    void onJSWebViewInvalidate(Rect dirty);

    void onJSWebViewVisibilityChanged(int visibility);
}

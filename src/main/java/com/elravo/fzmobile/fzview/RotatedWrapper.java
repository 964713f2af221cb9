package com.elravo.fzmobile.fzview;

import android.content.Context;
import android.widget.FrameLayout;

import com.elravo.fzmobile.webview.JSWebView;

/**
 * Holds a web view of a rotatable FzView and shows it turned by 180 degrees; touches are mapped
 * back by the view's own rotation. A web view is drawn rotated only on the software layer that
 * FzView.setRotatable sets.
 */
class RotatedWrapper extends FrameLayout {

    RotatedWrapper(Context context, JSWebView webView) {
        super(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setRotation(180);
    }
}

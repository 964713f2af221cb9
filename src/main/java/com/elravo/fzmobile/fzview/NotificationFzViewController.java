package com.elravo.fzmobile.fzview;

import android.view.View;

import com.elravo.fzmobile.webview.JSWebView;

/**
 * Controller of the notification bar: a 50 dp web view that FzView places just above its top
 * edge; a shown notification is moved down into view. Notifications are shown only while they are
 * allowed; disallowing hides a shown one.
 */
class NotificationFzViewController extends BaseFzViewController {

    private volatile boolean notificationsAllowed = false;

    public NotificationFzViewController(FzView fzView) {
        super(fzView);
    }

    boolean getNotificationsAllowed() {
        return notificationsAllowed;
    }

    void setNotificationsAllowed(boolean allowed) {
        notificationsAllowed = allowed;
        if (!allowed) hideNotification();
    }

    /**
     * Shows the notification page at this address (absolute, or a path on the host).
     */
    void showNotification(final String url) {
        if (!notificationsAllowed) return;
        getFzView().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPage(url);
                layout();
            }
        });
    }

    void hideNotification() {
        getFzView().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWebView().setVisibility(View.INVISIBLE);
                layout();
            }
        });
    }

    /**
     * Puts the bar in view while a notification is shown, above the top edge otherwise.
     */
    void layout() {
        JSWebView bar = getWebView();
        bar.setTranslationY(bar.getVisibility() == View.VISIBLE ? bar.getLayoutParams().height : 0);
    }

    /**
     * The view left its window: a shown notification is hidden.
     */
    void detachedFromWindow() {
        hideNotification();
    }

    @Override
    protected JSWebView getWebView() {
        return getFzView().getWebViewNotification();
    }
}

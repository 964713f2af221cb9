package com.elravo.fzmobile.fzview;

import android.view.View;

import com.elravo.fzmobile.webview.JSWebView;

/**
 * Controller of the event web view, which pops offers up over the game. Offers are shown only
 * while pushes are unlocked (FzController.setPushesAllowed); locking closes a shown one.
 */
class EventViewController extends BaseFzViewController {

    private volatile boolean pushesLocked = true;

    public EventViewController(FzView fzView) {
        super(fzView);
    }

    void lockPushes() {
        pushesLocked = true;
        closeEvent();
    }

    void unlockPushes() {
        pushesLocked = false;
    }

    /**
     * Shows the offer page at this address (absolute, or a path on the host).
     */
    void showEvent(final String url) {
        if (pushesLocked) return;
        getFzView().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPage(url);
                getFzView().getObservable().onOfferShow();
            }
        });
    }

    /**
     * Closes the shown offer, if any.
     */
    void closeEvent() {
        getFzView().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getWebView().getVisibility() == View.VISIBLE) {
                    getWebView().setVisibility(View.INVISIBLE);
                    getFzView().getObservable().onOfferHide();
                }
            }
        });
    }

    /**
     * Back closes the offer.
     */
    @Override
    public boolean onBackPressed() {
        closeEvent();
        return true;
    }

    @Override
    protected JSWebView getWebView() {
        return getFzView().getWebViewEvent();
    }
}

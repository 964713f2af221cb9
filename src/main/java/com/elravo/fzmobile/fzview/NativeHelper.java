package com.elravo.fzmobile.fzview;

import android.view.View;

/**
 * Holds the FzView shared across activities (FzView.setShareable).
 */
final class NativeHelper {

    private static volatile FzView fzView;

    private NativeHelper() {
    }

    static void setFzViewInstance(FzView view) {
        fzView = view;
    }

    /**
     * Closes the offer of the shared view.
     * @return false when no offer is shown there
     */
    static boolean closeEvent() {
        FzView view = fzView;
        if (view == null || view.getWebViewEvent().getVisibility() != View.VISIBLE) return false;
        view.getControllerEvent().closeEvent();
        return true;
    }
}

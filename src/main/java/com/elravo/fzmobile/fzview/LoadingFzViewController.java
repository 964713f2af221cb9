package com.elravo.fzmobile.fzview;

import android.os.Looper;
import android.view.View;

/**
 * Controller of the loading screen shown while the main page loads.
 */
class LoadingFzViewController {

    private final FzView fzView;

    public LoadingFzViewController(FzView fzView) {
        this.fzView = fzView;
    }

    void show() {
        setVisibility(View.VISIBLE);
    }

    void hide() {
        setVisibility(View.INVISIBLE);
    }

    View getWrapper() {
        return fzView.getLoadingWrapper();
    }

    /**
     * Back cancels the loading; the calendar closes once the page has finished.
     */
    boolean onBackPressed() {
        fzView.getControllerMain().cancelLoading();
        return true;
    }

    private void setVisibility(final int visibility) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            getWrapper().setVisibility(visibility);
            return;
        }
        fzView.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWrapper().setVisibility(visibility);
            }
        });
    }
}

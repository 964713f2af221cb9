package com.elravo.fzmobile.fzview;

import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.fzview.observer.FzObservableImpl;
import com.elravo.fzmobile.helpers.IoHelper;
import com.elravo.fzmobile.webview.JSWebView;
import com.elravo.fzmobile.webview.JSWebViewEmptyListener;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of the controllers of FzView's web views. Each controller is the FzClient object its
 * page calls: message(text), command(name, JSON array of parameters) and retry(). Bridge calls
 * arrive off the UI thread, so web view work is posted to it. Each controller also listens to its
 * web view; by default it ignores the page events.
 */
abstract class BaseFzViewController extends JSWebViewEmptyListener {

    /** Commands the pages send; "fbconnect" is MainFzViewController's. */
    static final String COMMAND_REWARD = "reward"; // [currency, amount]
    static final String COMMAND_USER_DATA = "userdata"; // [data]
    static final String COMMAND_EVENTS_COUNT = "eventscount"; // [count]
    static final String COMMAND_CLOSE = "close"; // []
    static final String COMMAND_OFFER = "offer"; // [url or path on the host]
    static final String COMMAND_CLOSE_OFFER = "closeoffer"; // []
    static final String COMMAND_NOTIFICATION = "notification"; // [url or path on the host]
    static final String COMMAND_CLOSE_NOTIFICATION = "closenotification"; // []

    private final Logger logger = Logger.getLogger("BaseFzViewController");
    private final FzView fzView;

    BaseFzViewController(FzView fzView) {
        this.fzView = fzView;
    }

    FzView getFzView() {
        return fzView;
    }

    Context getContext() {
        return fzView.getContext();
    }

    protected abstract JSWebView getWebView();

    /**
     * A page message, handed to the FzController's observers with this controller's class name.
     */
    @JavascriptInterface
    public void message(String message) {
        fzView.getController().onJsMessage(getClass().getName(), message);
    }

    /**
     * A page command with its parameters as a JSON array.
     */
    @JavascriptInterface
    public void command(String method, String jsonParams) {
        try {
            command(method, new JSONArray(jsonParams));
        } catch (JSONException e) {
            logger.log(Level.SEVERE, "Wrong parameters of command " + method, e);
        }
    }

    /**
     * The retry control of the error page: reloads the page.
     */
    @JavascriptInterface
    public void retry() {
        fzView.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWebView().reload();
            }
        });
    }

    protected void executeJs(String js) {
        getWebView().executeJs(js);
    }

    protected void command(String method, JSONArray params) {
        FzObservableImpl observable = fzView.getObservable();
        try {
            if (COMMAND_REWARD.equals(method)) {
                observable.onUserReward(params.getString(0), params.getInt(1));
            } else if (COMMAND_USER_DATA.equals(method)) {
                observable.onUserData(params.getString(0));
            } else if (COMMAND_EVENTS_COUNT.equals(method)) {
                int count = params.getInt(0);
                IoHelper.setProperty(getContext(), "events_number", Integer.toString(count));
                observable.onEventsCountChange(count);
            } else if (COMMAND_CLOSE.equals(method)) {
                closeFunzay();
            } else if (COMMAND_OFFER.equals(method)) {
                fzView.getControllerEvent().showEvent(params.getString(0));
            } else if (COMMAND_CLOSE_OFFER.equals(method)) {
                fzView.getControllerEvent().closeEvent();
            } else if (COMMAND_NOTIFICATION.equals(method)) {
                fzView.getControllerNotification().showNotification(params.getString(0));
            } else if (COMMAND_CLOSE_NOTIFICATION.equals(method)) {
                fzView.getControllerNotification().hideNotification();
            }
        } catch (JSONException e) {
            logger.log(Level.SEVERE, "Wrong parameters of command " + method, e);
        }
    }

    /**
     * Shows an error page with the message and a retry control in this controller's web view.
     * Its base URL is "file:///android_asset/", which MainFzViewController.onPageFinished knows.
     */
    void showErrorPage(final String message) {
        final String html = "<html><body><p>" + message + "</p>"
                + "<button onclick=\"FzClient.retry()\">Retry</button></body></html>";
        fzView.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWebView().loadDataWithRoot(html);
                getWebView().setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Loads this address (absolute, or a path on the host) and shows the web view; UI thread.
     */
    void showPage(String url) {
        getWebView().loadUrl(fzView.getHost().resolve(url).toString());
        getWebView().setVisibility(View.VISIBLE);
    }

    void resumeWebView() {
        getWebView().onResume();
    }

    void pauseWebView() {
        getWebView().onPause();
    }

    /**
     * Hides the calendar: main page and loading screen, then tells the observers.
     */
    void closeFunzay() {
        fzView.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fzView.getControllerMain().hideFunzai();
                fzView.getControllerLoading().hide();
                fzView.getObservable().onHide();
            }
        });
    }

    /**
     * The main page's address: the host with the location and come_from (when given) as query.
     */
    URI getMainViewUri(Constants.Location location, String comeFrom) throws UnsupportedEncodingException {
        String query = "/?location=" + location.name();
        if (comeFrom != null) query += "&come_from=" + URLEncoder.encode(comeFrom, "UTF-8");
        return fzView.getHost().resolve(query);
    }
}

/*
 * Runs scripts in an invisible web view. Each script passed to executeJsSafely is queued until the
 * hidden page sends "fzclient_ready" through the FzController observer list. On that message the
 * start script runs, the loaded flag is set and the queue is flushed in call order under the
 * list's lock. Load errors start a background retry that waits longer after each failure and
 * reloads on the UI thread only while the view is still alive. Pause and resume scripts are sent
 * only once the page is ready.
 */
package com.elravo.fzmobile.fzview;

import android.graphics.Bitmap;

import com.elravo.fzmobile.fzview.observer.PrivateEventsObserver;
import com.elravo.fzmobile.gcm.GCMRegistrar;
import com.elravo.fzmobile.helpers.SystemHelper;
import com.elravo.fzmobile.webview.JSWebView;
import com.elravo.fzmobile.webview.JSWebViewListener;

import java.net.URI;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Controller of the hidden web view, which runs scripts invisible to the player.
 * Javascript passed to it is queued until the hidden page reports it is ready.
 */
class HiddenFzViewController extends BaseFzViewController implements JSWebViewListener,
 PrivateEventsObserver {

    public static final String HIDDEN_VW_MVW_READY_JS = "onJSWebViewReady();";
    public static final String HIDDEN_VW_PAUSE_JS = "onSDKPause();";
    public static final String HIDDEN_VW_RESUME_JS = "onSDKResume();";
    public static final String HIDDEN_VW_START_JS = "onSDKStart();";
    /**
     * Retry delays grow by this factor after each failure: 5000, 7500, 11250, 16875, 25312, 37968,
     * 56952, then 85428, which is capped to 60000.
     */
    private static final float LOAD_TIMEOUT_STEP = 1.5f;
    private static final long MAX_LOAD_TIMEOUT_MS = 60 * 1000;
    private static final long MIN_LOAD_TIMEOUT_MS = 5 * 1000;
    private final Logger logger = Logger.getLogger("HiddenFzViewController");
    private volatile boolean hiddenWebViewLoaded;
    private volatile long loadTimeout = MIN_LOAD_TIMEOUT_MS;
    /**
     * Synchronized so adds from different threads do not corrupt the list; its lock also keeps a
     * script from being queued while the ready page drains the queue.
     */
    private List<String> jsToExecute = Collections.synchronizedList(new LinkedList<String>());

    public HiddenFzViewController(FzView fzView) {
        super(fzView);
        // Registering here is what lets FzController.onJsMessage deliver the ready message;
        // without it, queued scripts would never run.
        fzView.getController().addObserver(this);
    }

    @Override
    public void onPageStarted(JSWebView view, String url, Bitmap favicon) {
        // Not used
    }

    @Override
    public void onPageFinished(JSWebView view, String url) {
        // Not used
    }

    @Override
    public void onErrorOccured(JSWebView view, String url, int errorCode) {
        // Retry loading with a growing delay
        new Thread() {
            @Override
            public void run() {
                SystemHelper.sleep(loadTimeout);
                // The compound assignment multiplies as float and truncates back to long, so
                // 25312.5 becomes 25312.
                loadTimeout *= LOAD_TIMEOUT_STEP;
                if (loadTimeout > MAX_LOAD_TIMEOUT_MS) {
                    loadTimeout = MAX_LOAD_TIMEOUT_MS;
                }
                // A detached view stops the retry chain, because no further reload is posted.
                if (getFzView().isAlive()) {
                    getFzView().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadHiddenWebviewUrl();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Do nothing on back pressed.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void onResume() {
        if (hiddenWebViewLoaded) getFzView().getWebViewHidden().executeJs(HIDDEN_VW_RESUME_JS);
    }

    public void onPause() {
        if (hiddenWebViewLoaded) getFzView().getWebViewHidden().executeJs(HIDDEN_VW_PAUSE_JS);
    }

    public void loadHiddenWebviewUrl() {
        URI hiddenURI = getHiddenWebViewUri();
        getFzView().getWebViewHidden().loadUrl(hiddenURI.toString());
    }

    public void executeJsSafely(String js) {
        synchronized (jsToExecute) {
            // Before the ready message, scripts are kept in the order they were called.
            if (! hiddenWebViewLoaded) {
                jsToExecute.add(js);
            } else {
                getWebView().executeJs(js);
            }
        }
    }

    @Override
    public void onJsMessage(String callerId, String message) {
        // Only messages whose caller id equals this class's name are handled; messages for other
        // controllers are ignored.
        if (callerId.equals(getClass().getName())) {
            if (message.equals("fzclient_ready")) {
                synchronized (jsToExecute) {
                    // The start script runs first, and the flag is set before the drain, so
                    // scripts passed in later go straight to the web view.
                    executeJs(HIDDEN_VW_START_JS);
                    hiddenWebViewLoaded = true;
                    for (String js : jsToExecute) {
                        executeJs(js);
                    }
                    jsToExecute.clear();
                }
            } else if (message.equals("rpc_token_update_error")) {
                // Records whether the push token update reached the server, based on the page's
                // reply.
                GCMRegistrar.setRegisteredOnServer(getContext(), false);
            } else if (message.equals("rpc_token_update_sucess")) {
                GCMRegistrar.setRegisteredOnServer(getContext(), true);
            }
        }
    }

    /**
     * Returns null when the host lookup throws, after logging the error.
     */
    private URI getHiddenWebViewUri() {
        URI uri = null;
        try {
            uri = getFzView().getHost().resolve("/scripts");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unexpected exception at FzView.loadHiddenWebviewUrl", e);
        }
        return uri;
    }

    @Override
    protected JSWebView getWebView() {
        return getFzView().getWebViewHidden();
    }
}

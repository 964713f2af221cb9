/*
 * Configures a WebView with JavaScript enabled (its own client and chrome client, DOM storage, app
 * cache, no zoom, transparent background) and exposes itself to page scripts as "browserObject".
 * Pages load through the HTML template from Templates.getAjax(). loadUrlWithAjax fills in the URL
 * and host, marks the URL as pending and loads the template under that host. The result comes back
 * through the script-callable onAjaxSuccess, which loads the returned HTML under the page URL, or
 * through onAjaxError, which passes the error to the web client. Optional per-page callbacks are
 * stored by host and path and taken once through getAndRemoveCallback; back-key, invalidate and
 * visibility events go to the two listeners.
 */
package com.elravo.fzmobile.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elravo.fzmobile.Templates;

import java.io.File;
import java.net.URI;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class JSWebView extends WebView {
    private final Logger logger = Logger.getLogger("JSWebView");

    /**
     * Shared no-op listener, so listener is non-null before setListener; setListener asserts the
     * current one is still this default, so with assertions on it can be replaced only once.
     */
    private static JSWebViewListener defaultListener = new JSWebViewEmptyListener();

    private JSWebViewListener listener = defaultListener;
    private JSWebViewStateListener stateListener;

    /**
     * Keyed by getUriHash (host plus path), so one entry serves every scheme, port, query and
     * fragment of the same page.
     */
    private Map<String, JSWebOnLoadCallback> callbacks = new HashMap<>();

    private final Set<String> pendingAjaxUrls = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Initial scale as a factor, 1 meaning 100%; kept by setInitialScale so setScaleJs can convert
     * a requested zoom into a CSS zoom.
     */
    private volatile float currentScale = 1f;

    /**
     * Created once in init; onAjaxError reports failures through jsWebClient, so it depends on
     * init having run (not in edit mode).
     */
    private volatile JSWebChromeClient jsWebChromeClient;
    private volatile JSWebClient jsWebClient;

    public JSWebView(Context context) {
        super(context);
        init();
    }

    public JSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JSWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressWarnings("unused")
    public void setCookie(String url, String name, String value) {
        // A null expiry makes a cookie with no Expires attribute.
        setCookie(url, name, value, null);
    }

    @SuppressWarnings("unused")
    public void setCookie(String url, String name, String value, Integer expiresSeconds) {
        if (url == null) {
            throw new NullPointerException("url must not be null");
        }
        if (name == null) {
            throw new NullPointerException("name must not be null");
        }
        if (value == null) {
            throw new NullPointerException("value must not be null");
        }

        final String setCookieText = MessageFormat.format(
                "{0}={1}; {2}",
                name,
                value,
                (expiresSeconds != null) ? getCookieExpiresString(expiresSeconds) : "");
        setCookie(url, setCookieText);
    }

    /**
     * Stores one cookie header for the URL in the shared CookieManager and syncs it, so later
     * loads in any WebView of the app send it.
     */
    public void setCookie(String url, String cookieHeader) {
        if (url == null) {
            throw new NullPointerException("url must not be null");
        }
        if (cookieHeader == null) {
            throw new NullPointerException("cookieHeader must not be null");
        }

        // CookieSyncManager.createInstance must run before sync() can be called on it; it returns
        // the single instance for the process.
        final CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getContext());
        final CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.setAcceptCookie(true);
        // A SQLiteException from the cookie store is only logged, so the cookie may silently not
        // be set; the sync below still runs.
        try {
            cookieManager.setCookie(url, cookieHeader);
        } catch (SQLiteException e) {
            logger.log(Level.WARNING,  "Known bug on HTC devices and some others. Set cookie does not work.");
        }
        cookieSyncManager.sync();
    }

    @Override
    public void setInitialScale(int scaleInPercent) {
        super.setInitialScale(scaleInPercent);
        // Percent becomes a factor, e.g. 150 gives 1.5, which setScaleJs reads later.
        currentScale = scaleInPercent / 100f;
    }

    /**
     * Sets document.body.style.zoom so the page appears at the requested scale. Dividing by
     * density first: initial scale 150 (1.5) on density 2 gives 0.75, so a requested 1.5 becomes
     * zoom 2.0. Calls loadUrl directly, so it must run on the UI thread, unlike executeJs.
     */
    @SuppressWarnings("unused")
    public void setScaleJs(float scale) {
        final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        final float actualCurrentScale = currentScale / dm.density;
        // The value is passed as a String so MessageFormat inserts it unchanged instead of
        // formatting a number with locale separators.
        final String scaleToSet = String.valueOf(scale / actualCurrentScale);
        loadUrl(MessageFormat.format("javascript:document.body.style.zoom = {0};", scaleToSet));
    }

    /**
     * Posts to the view's message queue, so it may be called from any thread; the script runs as a
     * javascript: URL after the post runs.
     */
    public void executeJs(final String js) {
        post(new Runnable() {
            @Override
            public void run() {
                final String jsUrl = MessageFormat.format("javascript:{0}", js);
                loadUrl(jsUrl);
            }
        });
    }

    public void loadDataWithRoot(String data) {
        // Base URL of the app's assets, so relative links and images in data resolve to files
        // under assets.
        loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);
    }

    public void loadUrlWithAjax(URI uri, JSWebOnLoadCallback callback) {
        final String hash = getUriHash(uri);
        assert !callbacks.containsKey(hash);
        callbacks.put(hash, callback);
        loadUrlWithAjax(uri);
    }

    public void loadUrlWithAjax(URI uri) {
        final String path = uri.toString();
        final String port = (uri.getPort() == -1) ? "" : (":" + uri.getPort());
        final String host = uri.getScheme() + "://" + uri.getHost() + port;
        String ajax = Templates.getAjax();
        ajax = ajax.replace("PATH", path);
        ajax = ajax.replace("URL", uri.toString());
        ajax = ajax.replace("HOST", host);
        final String ajaxFinal = ajax;
        // Marked pending before the load is posted, so a result that arrives quickly is still
        // accepted by onAjaxSuccess.
        pendingAjaxUrls.add(uri.toString());

        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Using the origin as base URL gives the template's script the same origin as the
                // page it fetches.
                loadDataWithBaseURL(host, ajaxFinal, "text/html", null, null);
            }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onAjaxSuccess(
            final String host,
            final String url,
            final String html) {
        if (url == null || !pendingAjaxUrls.remove(url)) {
            logger.log(Level.WARNING, "Unexpected ajax result for " + url);
            return;
        }
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.log(Level.FINE, url + " loaded with ajax");
                // The page URL as base URL makes the loaded HTML resolve relative links and
                // scripts as if it had come from that URL.
                loadDataWithBaseURL(url, html, "text/html", null, null);
            }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onAjaxError(final String host, final String url, final int errorCode) {
        if (url != null) {
            pendingAjaxUrls.remove(url);
        }
        jsWebClient.onReceivedError(this, errorCode, "", url);
    }

    /**
     * Returns the callback registered for the page's host and path and removes it, so it is handed
     * out once; null when none is registered.
     */
    JSWebOnLoadCallback getAndRemoveCallback(URI uri) {
        if (uri == null) {
            throw new NullPointerException("uri must not be null");
        }

        JSWebOnLoadCallback callback = null;
        final String hash = getUriHash(uri);
        if (callbacks.containsKey(hash)) {
            callback = callbacks.get(hash);
            callbacks.remove(hash);
        }
        return callback;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // In a layout editor preview nothing is configured, so the clients stay null there.
        if (isInEditMode()) {
            return;
        }

        jsWebClient = new JSWebClient(this);
        jsWebChromeClient = new JSWebChromeClient(this);

        setWebViewClient(jsWebClient);
        setWebChromeClient(jsWebChromeClient);

        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        setBackgroundColor(android.graphics.Color.TRANSPARENT);

        /*
         * enable cache
         */
        File cacheDir = getContext().getCacheDir();
        if (cacheDir == null) {
            cacheDir = getContext().getExternalCacheDir();
        }

        if (cacheDir != null) {
            getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
            getSettings().setAppCachePath(cacheDir.getAbsolutePath());
            File filesDir = getContext().getFilesDir();
            if (filesDir != null) {
                // Web databases go in a "databases" folder inside the app's files directory.
                File databasePath = new File(filesDir.getPath(), "databases");
                getSettings().setDatabasePath(databasePath.getAbsolutePath());
            }
            getSettings().setAllowFileAccess(true);
            getSettings().setAppCacheEnabled(true);
        }

        getSettings().setDomStorageEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        /*
         * disable zoom
        */
        getSettings().setSupportZoom(false);
        getSettings().setBuiltInZoomControls(false);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes this view's @JavascriptInterface methods (onAjaxSuccess, onAjaxError) to page
        // scripts as window.browserObject.
        addJavascriptInterface(this, "browserObject");

        setFocusOnTouchListener();
    }

    /**
     * Formats an Expires attribute for a time that many seconds from now. Locale.US and the GMT
     * zone keep day and month names in English and the time in GMT whatever the device settings;
     * null gives an empty string.
     */
    private String getCookieExpiresString(Integer expires) {
        final String expiresString;
        if (expires == null) {
            expiresString = "";
        } else {
            final DateFormat df = new SimpleDateFormat(
                    "EEE, dd-MMM-yyyy HH:mm:ss 'GMT'",
                    Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            expiresString = MessageFormat.format("Expires={0}", df.format(getDateOfSecondsFromNow(expires)));
        }
        return expiresString;
    }

    private Date getDateOfSecondsFromNow(int seconds) {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, seconds);
        return cal.getTime();
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
    }

    @SuppressWarnings("unused")
    public void setListener(JSWebViewListener listener) {
        // With assertions on, only a replacement of the default listener is allowed; null is
        // rejected either way.
        assert this.listener == defaultListener;
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }
        this.listener = listener;
    }

    @SuppressWarnings("unused")
    JSWebViewListener getListener() {
        return listener;
    }

    @SuppressWarnings("unused")
    public void setStateListener(JSWebViewStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * The back key goes to the listener first; only when it returns false does the WebView handle
     * it normally.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (listener != null && listener.onBackPressed()) {
                        return true;
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setFocusOnTouchListener() {
        // Requests focus on touch down and up so the view gets focus when tapped; returning false
        // lets the WebView process the touch as usual.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
    }

    private String getUriHash(URI uri) {
        if (uri == null) {
            throw new NullPointerException("uri must not be null");
        }

        return uri.getHost() + uri.getPath();
    }

    /**
     * Each invalidate variant first invalidates normally, then tells the state listener, if one is
     * set, with the same arguments.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        if (stateListener != null) {
            stateListener.onJSWebViewInvalidate();
        }
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        super.invalidate(l, t, r, b);
        if (stateListener != null) {
            stateListener.onJSWebViewInvalidate(l, t, r, b);
        }
    }

    @Override
    public void invalidate(Rect dirty) {
        super.invalidate(dirty);
        if (stateListener != null) {
            stateListener.onJSWebViewInvalidate(dirty);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The state listener hears of a visibility change after it has been applied.
        super.setVisibility(visibility);
        if (stateListener != null) {
            stateListener.onJSWebViewVisibilityChanged(visibility);
        }
    }
}

package com.elravo.fzmobile.fzview;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.LocalizedStrings;
import com.elravo.fzmobile.common.Observable;
import com.elravo.fzmobile.fzview.observer.FzObservableImpl;
import com.elravo.fzmobile.fzview.observer.FzObserver;
import com.elravo.fzmobile.helpers.IoHelper;
import com.elravo.fzmobile.service.FzService;
import com.elravo.fzmobile.service.FzServiceInterface;
import com.elravo.fzmobile.service.FzServiceListener;
import com.elravo.fzmobile.webview.JSWebView;

import java.net.URI;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Widget to show calendar events to player.
 *
 * <p>
 * On detachedFromWindow() {@link #onDetachedFromWindow()} following actions
 * are made:
 * <ul>
 * <li> the view is marked as not alive</li>
 * <li> the connection to the service is unbound</li>
 * <li> the notification controller is detached</li>
 * </ul>
 */
@SuppressWarnings("UnusedDeclaration")
public final class FzView extends FrameLayout implements Observable<FzObserver> {

    /**
     * Same values as View.LAYER_TYPE_NONE, LAYER_TYPE_SOFTWARE and LAYER_TYPE_HARDWARE.
     */
    public static final int LAYER_TYPE_NONE = 0;

    public static final int LAYER_TYPE_SOFTWARE = 1;

    public static final int LAYER_TYPE_HARDWARE = 2;

    /**
     * Name under which javascript interfaces are added.
     */
    public static final String JAVASCRIPT_OBJECT_NAME = "FzClient";

    /**
     * locationToShow and comeFromToShow hold a request made before login; both are cleared once it
     * is shown.
     */
    private volatile String comeFromToShow;
    private FzController controller;
    private EventViewController controllerEvent;
    private HiddenFzViewController controllerHidden;
    private LoadingFzViewController controllerLoading;
    private MainFzViewController controllerMain;
    private NotificationFzViewController controllerNotification;

    private volatile FzServiceInterface fzService;
    private volatile boolean alive = true;
    /**
     * The location currently loaded in the main web view, used to skip reloads.
     */
    private volatile Constants.Location lastLocation;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Cookies are requested before the listener is added and the stored push token is
            // sent; setCookiesToWebView posts its work to the UI thread.
            fzService = FzServiceInterface.Stub.asInterface(service);
            setCookiesToWebView();
            addSelfAsServiceListener();
            checkAndSendPushToken();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // fzService stays null until the service connects again.
            fzService = null;
        }
    };

    private boolean isRotatable = false;
    private volatile Constants.Location locationToShow = null;
    private final Logger logger = Logger.getLogger("FzView");
    private volatile int measuredHeight = 0;
    private volatile int measuredWidth = 0;
    private FzObservableImpl observable = new FzObservableImpl();

    private FzServiceListener.Stub serviceListener = new FzServiceListener.Stub() {
        @Override
        public void onError(int errorCode) throws RemoteException {
            // An error page is shown only while a request is waiting for login and the loading
            // screen is visible.
            if (locationToShow != null && webViewLoading.isShown()) {
                    controllerMain.showErrorPage(
                            LocalizedStrings.get(errorCode == 2 ? 1 : 2));
            }
        }

        @Override
        public void onInit() throws RemoteException {
            setCookiesToWebView();
            // Service callbacks arrive on a binder thread, so web view work is posted to the UI
            // thread.
            post(new Runnable() {
                @Override
                public void run() {
                    // The JavaScript interfaces are added only after the service reports init, and
                    // the hidden page is loaded afterwards so it can find FzClient.
                    webViewEvent.addJavascriptInterface(controllerEvent, JAVASCRIPT_OBJECT_NAME);
                    webViewMain.addJavascriptInterface(controllerMain, JAVASCRIPT_OBJECT_NAME);
                    webViewHidden.addJavascriptInterface(controllerHidden, JAVASCRIPT_OBJECT_NAME);
                    webViewNotification.addJavascriptInterface(controllerNotification, JAVASCRIPT_OBJECT_NAME);
                    controllerHidden.loadHiddenWebviewUrl();
                    // A showFunzay request made before login is replayed here; lastLocation is
                    // cleared so the same location is not skipped as already loaded.
                    if (locationToShow != null && (webViewMain.getVisibility() == VISIBLE || webViewLoading.isShown())) {
                        lastLocation = null;
                        showFunzay(locationToShow, comeFromToShow);
                    }
                }
            });
        }

        @Override
        public void onPushTokenUpdated() throws RemoteException {
            checkAndSendPushToken();
        }
    };
    private JSWebView webViewEvent;
    private JSWebView webViewHidden;
    private JSWebView webViewLoading;
    private FrameLayout webViewLoadingWrapper;
    private JSWebView webViewMain;
    private JSWebView webViewNotification;

    /**
     * Created FZView in programmatical way.
     * @param context FzView should be attached to
     */
    public FzView(Context context) {
        super(context);
        init();
    }

    /**
     * This constructor is used to create view from XMLs.
     * @param context FzView should be attached to
     */
    public FzView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Add the observer which is notified about the state changes of this view.
     * @param fzObserver observer to add
     * @see FzObservableImpl
     */
    @Override
    public void addObserver(FzObserver fzObserver) {
        observable.addObserver(fzObserver);
    }

    /**
     * Returns associated View {@link FzController}.
     * @return FzView controller
     */
    public FzController getController() {
        return controller;
    }

    /**
     * Returns the observable associated with this view.
     * Observable is parts of observer architecture and exposes the internal state of the view
     * to external observers.
     * @return asociated observable
     * @see FzObservableImpl
     */
    public FzObservableImpl getObservable() {
        return observable;
    }

    /**
     * Is this {@link FzView} is alive. The view stops being alive
     * once it is detached from window.
     * @return whether view is alive
     */
    public boolean isAlive(){
        return alive;
    }

    /**
     * Simply pass the result to point where it could be processed, like external
     * payment SDKs.
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     */
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        controllerMain.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handle key events.
     * You should not call this directly.
     * @param keyCode keyCode
     * @param event event
     * @return event result
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the controller reports it handled; otherwise default handling
        // applies.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (getController().onBackPressed()) return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Notify the view that it was paused.
     */
    public void onPause() {
        try { if (fzService != null) fzService.onPause(); }
        catch (RemoteException ex) { logger.log(Level.SEVERE, "FzService onPause remote exception", ex); }
        controllerHidden.onPause();
    }

    /**
     * Notify the view that it was resumed.
     * @see #onPause()
     */
    public void onResume() {
        // The service is resumed only if it reports being paused.
        try { if (fzService != null && fzService.isPaused()) fzService.onResume(); }
        catch (RemoteException ex) { logger.log(Level.SEVERE, "FzService onResume remote exception", ex); }
        controllerHidden.onResume();
    }

    /**
     * Remove the observer from FzView.
     * @param fzObserver previously added observer
     * @see FzObservableImpl
     */
    @Override
    public void removeObserver(FzObserver fzObserver) {
        observable.removeObserver(fzObserver);
    }

    /**
     * Set specific view layer type for this view and its internal web views.
     * Does nothing on Android versions below API 11.
     * @param layerType layer type to set
     * @param paint paint to use for the View
     */
    @SuppressLint({"NewApi", "Override"})
    @Override
    public void setLayerType(int layerType, Paint paint) {
        // View.setLayerType exists only from API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.setLayerType(layerType, paint);
            // The web views are null until init creates them; calls made before that reach only
            // super.
            if (webViewEvent != null) webViewEvent.setLayerType(layerType, paint);
            if (webViewLoading != null) webViewLoading.setLayerType(layerType, paint);
            if (webViewMain != null) webViewMain.setLayerType(layerType, paint);
            if (webViewHidden != null) webViewHidden.setLayerType(layerType, paint);
            if (webViewNotification != null) webViewNotification.setLayerType(layerType, paint);
        }
    }

    /**
     * Set whether the content of FzView is rotatable.
     *
     * <br> <b>Warning:</b> rotatable FzView has LAYER_TYPE_SOFTWARE implicitly.
     * @param rotatable whether rotatable
     */
    public void setRotatable(boolean rotatable) {
        // Conversion is one way; the wrappers are never removed.
        if (rotatable && !isRotatable) convertToRotatable();
        // Setting the value back to false has no effect.
    }

    /**
     * Allow to share the single view content across the Activities.
     * @param shareable whether to share
     */
    public void setShareable(boolean shareable) {
        // false clears the shared instance, true registers this view.
        NativeHelper.setFzViewInstance(! shareable ? null : this);
    }

    /**
     * Called when this view is being detached from window and stops its
     * connection to the service.
     */
    @Override
    protected void onDetachedFromWindow() {
        // alive is cleared first so retry threads in HiddenFzViewController stop reloading after
        // detach.
        alive = false;
        getContext().unbindService(connection);
        controllerNotification.detachedFromWindow();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (isInEditMode()) return;
        // Simply fit all size
        controllerNotification.layout();
        // Every child gets the same bounds, filling the view.
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        // Cached in volatile fields so getWidthMeasured and getHeightMeasured can be read from any
        // thread.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }


    EventViewController getControllerEvent() {
        return controllerEvent;
    }

    HiddenFzViewController getControllerHidden() {
        return controllerHidden;
    }

    LoadingFzViewController getControllerLoading() {
        return controllerLoading;
    }

    MainFzViewController getControllerMain() {
        return controllerMain;
    }

    NotificationFzViewController getControllerNotification() {
        return controllerNotification;
    }

    FzServiceInterface getFzService() {
        return fzService;
    }

    int getHeightMeasured() {
        return measuredHeight;
    }

    /**
     * Returns the value of calendar host as is.
     * @return adress of calendar provider web server.
     */
    public URI getHost() {
        // Returns null when fzService is not connected or its host is not a valid URI; the assert
        // fires only with assertions enabled.
        URI uri = null;
        try {
            uri = new URI(fzService.getHost());
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Unexpected exception at FzView.getHost", ex);
            assert (false);
        }
        return uri;
    }

    JSWebView getWebViewEvent() {
        return webViewEvent;
    }

    JSWebView getWebViewHidden() {
        return webViewHidden;
    }

    JSWebView getWebViewLoading() {
        return webViewLoading;
    }

    JSWebView getWebViewMain() {
        return webViewMain;
    }

    JSWebView getWebViewNotification() {
        return webViewNotification;
    }

    View getLoadingWrapper() {
        return webViewLoadingWrapper;
    }

    int getWidthMeasured() {
        return measuredWidth;
    }

    /**
     * post queues the runnable on the UI thread even when called from it, so it never runs
     * synchronously.
     */
    void runOnUiThread(Runnable runnable) {
        post(runnable);
    }

    void showFunzay() {
        showFunzay(null, null);
    }

    void showFunzay(Constants.Location location) {
        showFunzay(location, null);
    }

    void showFunzay(final Constants.Location loc, final String comeFrom) {
        // A null location shows PAGE_EMPTY.
        final Constants.Location l = loc == null ? Constants.Location.PAGE_EMPTY : loc;
        // Posted so visibility checks and web view calls run on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the first request of a showing cycle notifies observers and shows the
                    // loading screen.
                    if (webViewLoading.isShown() || webViewMain.getVisibility() == View.VISIBLE) {
                        // do nothing, view is in Showing state
                    } else {
                        observable.onShow();
                        controllerLoading.show();
                    }

                    // Until the service is connected and logged in, the request is stored for
                    // onInit to replay; a later request overwrites an earlier one.
                    if (fzService == null || !fzService.isLoggedIn()) {
                        locationToShow = l;
                        comeFromToShow = comeFrom;
                        controllerMain.waitingFunzai();
                    } else {
                        // The page is reloaded only when the main view is hidden or the location
                        // differs; the pending request is cleared once sent.
                        if (webViewMain.getVisibility() != View.VISIBLE
                                || l != lastLocation) { //Do not reload already loaded page
                            lastLocation = l;
                            controllerMain.showFunzai(l, comeFrom);
                            locationToShow = null;
                            comeFromToShow = null;
                        }
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Unexpected exception at FzView.showFunzai().loadUrl", ex);
                }
            }
        });
    }

    private void addSelfAsServiceListener() {
        try { fzService.addListener(serviceListener); }
        catch (RemoteException ex) { logger.log(Level.SEVERE, "RemoteException occured while addition of listener", ex); }
    }

    /**
     * Sends the push token stored in preferences, if any,
     * and removes it from preferences.
     */
    private void checkAndSendPushToken() {
        // The token is handed to the controller, which queues it until the hidden page is ready,
        // and is removed from preferences at once so each stored value is sent once.
        final String tokenToRegister =
                IoHelper.getProperty(getContext(), "push_token", null);
        if (tokenToRegister != null) {
            getController().updatePushToken(tokenToRegister);
            IoHelper.removeProperty(getContext(), "push_token");
        }
    }

    private void convertToRotatable() {
        // Only the main and loading web views are wrapped; a view that is already a RotatedWrapper
        // is skipped.
        for (final View view : new View[] {getWebViewMain(), getWebViewLoading()}) {
            if (view == null || view instanceof RotatedWrapper) continue;

            // Focus, layout params and child index are captured before removal so the wrapper
            // takes the same place in the stack.
            final boolean isFocused = view.hasFocus();
            final ViewGroup.LayoutParams lp = view.getLayoutParams();
            final ViewGroup vg = (ViewGroup) view.getParent();
            final int oldIndex = vg.indexOfChild(view);

            vg.removeView(view);

            final RotatedWrapper wrapper = new RotatedWrapper(getContext(), (JSWebView)view);
            wrapper.setLayoutParams(lp);
            // The wrapper is added on a later UI pass; until then the view is absent from its
            // parent.
            post(new Runnable() {
                @Override
                public void run() {
                    vg.addView(wrapper, oldIndex);
                    if (isFocused) wrapper.requestFocus();
                }
            });
        }
        // A rotatable FzView is always left with a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        isRotatable = true;
    }

    /**
     * Inflates this view.
     * @see #onLayout(boolean, int, int, int, int)
     */
    private void init() {
        // Must be created before the view controllers below, because HiddenFzViewController
        // registers itself through getController() in its constructor.
        controller = new FzController(this);
        float density = getContext().getResources().getDisplayMetrics().density;

        // Children are stacked as hidden, event, main, loading wrapper, notification; later ones
        // draw over earlier ones, so the loading screen covers the main page.
        FrameLayout parent = new FrameLayout(getContext());
        addView(parent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        FrameLayout.LayoutParams lpFillFl = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webViewHidden = new JSWebView(getContext());
        webViewHidden.setVisibility(INVISIBLE);
        parent.addView(webViewHidden, lpFillFl);

        webViewEvent = new JSWebView(getContext());
        webViewEvent.setVisibility(INVISIBLE);
        parent.addView(webViewEvent, lpFillFl);

        webViewMain = new JSWebView(getContext());
        webViewMain.setVisibility(INVISIBLE);
        parent.addView(webViewMain, lpFillFl);

        webViewLoadingWrapper = new FrameLayout(getContext());
        webViewLoadingWrapper.setVisibility(INVISIBLE);
        parent.addView(webViewLoadingWrapper, lpFillFl);

        webViewLoading = new JSWebView(getContext());
        webViewLoadingWrapper.addView(webViewLoading, lpFillFl);
        ProgressBar pb = new ProgressBar(getContext());
        FrameLayout.LayoutParams pbLP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pbLP.gravity = Gravity.CENTER;
        webViewLoadingWrapper.addView(pb, pbLP);

        webViewNotification = new JSWebView(getContext());
        FrameLayout.LayoutParams notificationLP = new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                (int) (50.0F * density));
        // The bar is 50 dp high and its top margin is minus that height, so it starts just above
        // the visible area; at density 2 it is 100 px high with a -100 px margin.
        notificationLP.setMargins(0, (int)(-50.0F * density),
                                  0, 0);
        webViewNotification.setVisibility(INVISIBLE);
        webViewNotification.setLayoutParams(notificationLP);
        parent.addView(webViewNotification, notificationLP);

        isRotatable = false;

        // In the layout editor no controllers are created and no service is bound; onLayout
        // returns early there, so the null controllers are never touched.
        if (!isInEditMode()){
            controllerEvent = new EventViewController(this);
            controllerMain = new MainFzViewController(this);
            controllerHidden = new HiddenFzViewController(this);
            controllerNotification = new NotificationFzViewController(this);
            controllerLoading = new LoadingFzViewController(this);

            webViewEvent.setListener(controllerEvent);
            webViewMain.setListener(controllerMain);
            webViewHidden.setListener(controllerHidden);
            webViewNotification.setListener(controllerNotification);

            // The binding is released in onDetachedFromWindow; BIND_AUTO_CREATE starts the service
            // if it is not running.
            getContext().bindService(new Intent(getContext(), FzService.class),
                    connection, Context.BIND_AUTO_CREATE);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void setCookiesToWebView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(fzService.isLoggedIn()){
                        List<String> cookies = fzService.getCookies();
                        String host = fzService.getHost();
                        for(String cookie:cookies)
                            webViewMain.setCookie(host, cookie);
                    }
                } catch (RemoteException e) {
                    logger.log(Level.SEVERE, "Unexpected exception", e);
                }
            }
        });
    }
}

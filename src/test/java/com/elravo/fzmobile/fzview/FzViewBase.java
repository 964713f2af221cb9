/*
 * Before each test, creates FzService and registers its binder, launches the warpstorm activity so
 * GiCenter builds its FzView, and records every observer callback as a short string in seen. login
 * delivers the game's startService intent and waits for the hidden web view to load a page. The
 * helpers read a web view's FzClient object and last URL and run the main looper. After each test
 * the service is destroyed.
 */
package com.elravo.fzmobile.fzview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.elravo.Harness;
import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.service.FzService;
import com.elravo.fzmobile.webview.JSWebView;
import com.elravo.warpstormandroid.warpstorm;
import com.elravo.warpstormandroid.integrations.FunzayObserver;
import com.elravo.warpstormandroid.integrations.GiCenter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The game as Android starts it: the view's binding creates FzService, GiCenter's startService starts it. */
abstract class FzViewBase {
    static final String HOST = Constants.HOST_URI_PRODUCTION.toString();
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> seen = new ArrayList<>();
    FzService service;
    FzView view;

    @Before
    public void launch() {
        // The binder has to be registered before the activity starts, because the activity's view
        // binds to FzService during setup.
        service = Harness.bindFzService();
        Robolectric.buildActivity(warpstorm.class).setup();
        view = GiCenter.getFzView();
        view.addObserver(new FunzayObserver() {
            // Each callback becomes a string such as "count 3", so tests can compare both the
            // events and their order.
            public void onUserData(String data) { seen.add("data " + data); }
            public void onEventsCountChange(int count) { seen.add("count " + count); }
            public void onShow() { seen.add("show"); }
            public void onHide() { seen.add("hide"); }
            public void onOfferShow() { seen.add("offer"); }
            public void onOfferHide() { seen.add("offer hidden"); }
        });
    }

    @After
    public void stop() {
        service.onDestroy();
    }

    /** Delivers GiCenter's startService; waits for the login and the hidden page. */
    void login() {
        Harness.deliverGameStart(service);
        // Runs the main looper for up to ten seconds until the hidden page has loaded any URL.
        Harness.waitUntil(() -> shadowOf(view.getWebViewHidden()).getLastLoadedUrl() != null, 10000);
    }

    /** The FzClient object a page of this web view calls. */
    static BaseFzViewController client(JSWebView webView) {
        // Gives null when the page has no FzClient interface yet.
        return (BaseFzViewController) shadowOf(webView).getJavascriptInterface(FzView.JAVASCRIPT_OBJECT_NAME);
    }

    static String last(JSWebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

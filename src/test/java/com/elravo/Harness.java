package com.elravo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elravo.fzmobile.common.Settings;
import com.elravo.fzmobile.service.FzService;
import com.elravo.warpstormandroid.integrations.FunzayGameValuesProvider;
import com.elravo.warpstormandroid.integrations.GiCenter;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What Android itself does for the tests: creating, starting and binding FzService, running the
 * main looper; and the game's hidden page as its script would call FzClient.
 */
public final class Harness {
    private Harness() {
    }

    /** The game's intent to FzService, as GiCenter.startService makes it. */
    public static Intent settings(int level) {
        return new Intent(RuntimeEnvironment.getApplication(), FzService.class)
                .putExtra("KEY_SETTINGS", new Settings(new FunzayGameValuesProvider(level, "1.0")));
    }

    /** Creates FzService, as a binding with BIND_AUTO_CREATE does; bindService then hands out its binder. */
    public static FzService bindFzService() {
        FzService service = Robolectric.buildService(FzService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FzService.class), service.onBind(null));
        return service;
    }

    /** Creates FzService and starts it with this intent; bindService then hands out its binder. */
    public static FzService startFzService(Intent intent) {
        FzService service = bindFzService();
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    /** Delivers the game's last startService of FzService (bindings are recorded beside it). */
    public static void deliverGameStart(FzService service) {
        service.onStartCommand(gameStart(), 0, 2);
    }

    /** The game's last start of FzService. */
    public static Intent gameStart() {
        return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(i -> i.hasExtra("KEY_SETTINGS")).reduce((a, b) -> b).get();
    }

    /** The hidden page of the game's FzView, once the service's onInit gave it FzClient. */
    public static WebView hiddenPage() {
        WebView page = (WebView) ((ViewGroup) GiCenter.getFzView().getChildAt(0)).getChildAt(0);
        waitUntil(() -> shadowOf(page).getJavascriptInterface("FzClient") != null, 15000);
        return page;
    }

    /** The hidden page calls FzClient.message, as its script would. */
    public static void pageSays(String message) throws Exception {
        Object client = shadowOf(hiddenPage()).getJavascriptInterface("FzClient");
        Method m = client.getClass().getMethod("message", String.class);
        m.setAccessible(true);
        m.invoke(client, message);
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + timeoutMs + " ms");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

/*
 * Robolectric tests of FzService's login lifecycle, observed through its binder and a listener
 * that records error codes, with 0 standing for onInit. A logged-in game start loads the
 * production scripts page. A later service instance, without the stored player id, still reports
 * the production host and an fzsession cookie. The other tests cover a stored cookie that expires,
 * a refused login, and a lost network or stopped server. A listener registered while paused gets
 * no login until resume, and a test file in external storage switches the host, cookie and
 * logging. Each test destroys its service afterwards.
 */
package com.elravo.fzmobile.service;

import static com.elravo.Harness.hiddenPage;
import static com.elravo.Harness.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.elravo.AppTestRunner;
import com.elravo.Harness;
import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.common.FixedAndroidHandler;
import com.elravo.fzmobile.common.Settings;
import com.elravo.fzmobile.fzudid.FzUDID_manager;
import com.elravo.fzmobile.helpers.IoHelper;
import com.elravo.fzmobile.httpandroid.PersistantCookieStore;
import com.elravo.warpstormandroid.integrations.FunzayGameValuesProvider;
import com.elravo.warpstormandroid.warpstorm;

import java.io.File;
import java.net.ServerSocket;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class FzServiceTest {
    /**
     * Robolectric application used for preferences, broadcasts and storage paths.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** Listener calls: error codes, 0 for onInit. */
    private final List<Integer> calls = new CopyOnWriteArrayList<>();
    /**
     * Current service instance, destroyed after each test.
     */
    private FzService service;

    /**
     * Game values provider whose consumer secret the server rejects, which produces error code 2.
     */
    static class WrongSecret extends FunzayGameValuesProvider {
        WrongSecret() {
            super(1, "1.0");
        }

        @Override
        public String getConsumerSecret() {
            return "wrong";
        }
    }

    /** Starts the service, adds a listener, then delivers the intent again so a loop runs with it. */
    private FzServiceInterface start(Intent intent) throws Exception {
        service = Harness.startFzService(intent);
        // Wraps the onBind result in the binder interface so the test can add a listener and query
        // the host and cookies.
        FzServiceInterface binder = FzServiceInterface.Stub.asInterface(service.onBind(intent));
        binder.addListener(new FzServiceListener.Stub() {
            public void onError(int code) {
                calls.add(code);
            }

            public void onInit() {
                calls.add(0);
            }

            // Push token updates are not recorded; only errors and init are.
            public void onPushTokenUpdated() {
            }
        });
        // The second start command runs the service loop again now that the listener is
        // registered.
        service.onStartCommand(intent, 0, 2);
        return binder;
    }

    @After
    public void stop() {
        if (service != null) service.onDestroy();
    }

    @Test
    public void gameLogsInThenSavedSettingsAndCookiesServeTheNextInstance() throws Exception {
        service = Harness.bindFzService();
        Robolectric.buildActivity(warpstorm.class).setup();
        Harness.deliverGameStart(service);
        // The first login loads the production scripts URL in the hidden page.
        assertEquals(Constants.HOST_URI_PRODUCTION.resolve("/scripts").toString(), shadowOf(hiddenPage()).getLastLoadedUrl());

        service.onDestroy();
        // Without the stored player id, the new instance still reports the host and cookie kept by
        // the previous one.
        IoHelper.removeProperty(app, "inGamePlayerId");
        service = Harness.startFzService(new Intent(app, FzService.class));
        FzServiceInterface binder = FzServiceInterface.Stub.asInterface(service.onBind(null));
        assertEquals(Constants.HOST_URI_PRODUCTION.toString(), binder.getHost());
        // The cookie string carries the expiry, path and httponly attributes.
        assertTrue(binder.getCookies().get(0).matches("fzsession=\\w+; expires=.* GMT; path=/; httponly"));
    }

    @Test
    public void expiredCookieRestartsTheLogin() throws Exception {
        // A stored player id lets the service log in from settings alone, without a game start.
        IoHelper.setProperty(app, "inGamePlayerId", "p1");
        BasicClientCookie soon = new BasicClientCookie("soon", "v");
        // This cookie expires one second later, after which the service logs in again, so two 0
        // entries are expected within 20000 ms.
        soon.setExpiryDate(new Date(System.currentTimeMillis() + 1000));
        new PersistantCookieStore(app).addCookie(soon);
        start(settings(1));
        Harness.waitUntil(() -> calls.stream().filter(c -> c == 0).count() == 2, 20000);
    }

    @Test
    public void refusedLoginNoNetworkPauseAndResume() throws Exception {
        IoHelper.setProperty(app, "inGamePlayerId", "p1");
        FzServiceInterface binder = start(settings(1).putExtra("KEY_SETTINGS", new Settings(new WrongSecret())));
        // Error code 2 marks the login refused over the wrong secret.
        Harness.waitUntil(() -> calls.contains(2), 15000);

        ConnectivityManager manager = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        ShadowConnectivityManager cm = shadowOf(manager);
        // With no active network, another start command reports error code 5.
        cm.setActiveNetworkInfo(null);
        service.onStartCommand(settings(1), 0, 3);
        Harness.waitUntil(() -> calls.contains(5), 15000);

        // While paused, the returning network and its connectivity broadcast must not trigger a
        // login, even after a second's wait.
        binder.onPause();
        Thread.sleep(500);
        cm.setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        assertFalse(calls.contains(0));
        // Resuming starts the login, which ends in onInit.
        binder.onResume();
        Harness.waitUntil(() -> calls.contains(0), 15000);
    }

    @Test
    public void startedOfflineLogsInOnceServerAndNetworkAreBack() throws Exception {
        // Clears the static fzUDID so this run starts without a cached value.
        ReflectionHelpers.setStaticField(FzUDID_manager.class, "fzUDID", null);
        IoHelper.setProperty(app, "inGamePlayerId", "p1");
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        ShadowConnectivityManager cm = shadowOf(manager);
        cm.setActiveNetworkInfo(null);
        // No network and no server together give error code 5; the finally block restarts the
        // server for later steps.
        AppTestRunner.SERVER.stop();
        FzServiceInterface binder;
        try {
            binder = start(settings(1));
            Harness.waitUntil(() -> calls.contains(5), 15000);
        } finally {
            AppTestRunner.SERVER.start();
        }
        cm.setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Harness.waitUntil(() -> calls.contains(0), 15000);
        // The offline start is never reported as a refused login.
        assertFalse(calls.contains(2));
        assertTrue(binder.getCookies().get(0).startsWith("fzsession="));
    }

    @Test
    public void testFileSwitchesToDebugHostCookiesAndLog() throws Exception {
        // Binds a free port and closes it, so the debug host points at a port with nothing
        // listening and requests to it end in error code 3.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        String host = "http://127.0.0.1:" + closed.getLocalPort();
        // External storage must be mounted for both test files to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File shared = new File(Environment.getExternalStorageDirectory(), "ictest");
        FileUtils.writeStringToFile(shared, "{}", "UTF-8");
        File ictest = new File(app.getExternalFilesDir(null), "ictest");
        // The app-specific test file gives the debug host and a cookie named c.
        FileUtils.writeStringToFile(ictest, "{\"host\":\"" + host + "\",\"cookie\":{\"name\":\"c\",\"value\":\"v\"}}", "UTF-8");
        // The service replaces the root logger's handlers, so the originals and the level are
        // saved here and restored in the finally block.
        Logger root = Logger.getLogger("");
        Handler[] handlers = root.getHandlers();
        Level level = root.getLevel();
        try {
            IoHelper.setProperty(app, "inGamePlayerId", "p1");
            FzServiceInterface binder = start(settings(1));
            Harness.waitUntil(() -> calls.contains(3), 15000);
            assertEquals(host, binder.getHost());
            // The cookie from the test file comes first in the cookie list.
            assertTrue(binder.getCookies().get(0).startsWith("c=v;"));
            assertTrue(root.getHandlers()[0] instanceof FixedAndroidHandler);
        } finally {
            ictest.delete();
            shared.delete();
            for (Handler h : root.getHandlers()) root.removeHandler(h);
            for (Handler h : handlers) root.addHandler(h);
            root.setLevel(level);
        }
    }
}

/*
 * Robolectric tests of push messaging: GCM registration and the page's record of the token, then
 * incoming push handling and click confirmation. A logged-in game start sends a REGISTER request
 * to the services package once that package is installed. The registration broadcast goes through
 * GCMBroadcastReceiver to GCMIntentService, which stores the id; after fzclient_ready the hidden
 * page is given the token. The page's reply sets or clears the registered-on-server flag. A push
 * from the "funzay" sender posts a notification whose launch starts FzService and the game. The
 * clicked push id is kept in the pushesConfirm property until the test server confirms it.
 */
package com.elravo.fzmobile.gcm;

import static com.elravo.Harness.hiddenPage;
import static com.elravo.Harness.pageSays;
import static com.elravo.Harness.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.elravo.AppTestRunner;
import com.elravo.Harness;
import com.elravo.fzmobile.helpers.IoHelper;
import com.elravo.fzmobile.service.FzService;
import com.elravo.warpstormandroid.integrations.GiCenter;
import com.elravo.warpstormandroid.warpstorm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class GCMTest {
    /**
     * Robolectric application used for system services and preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by whichever test starts the service, and destroyed after each test.
     */
    private FzService service;

    /**
     * Builds the intent service through Robolectric and calls onHandleIntent directly, so the work
     * runs synchronously on the test thread.
     */
    private static void handle(Intent intent) {
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    /**
     * Builds a RECEIVE intent that carries the push id both as fzmessage and as _PK.
     */
    private static Intent message(String sender, String pushId) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("sender", sender).putExtra("fzmessage", pushId)
                .putExtra("_PK", pushId);
    }

    @After
    public void stop() {
        if (service != null) service.onDestroy();
    }

    @Test
    public void registeredIdIsKeptAndSentToPageWhichMarksItOnServer() throws Exception {
        service = Harness.bindFzService();
        Robolectric.buildActivity(warpstorm.class).setup();
        // Registration requires the services package to be installed, so an empty PackageInfo
        // under that name is added.
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);
        Harness.deliverGameStart(service);
        hiddenPage(); // logged in, so the request to GCM went before
        // The REGISTER request must target that package and carry the sender id and the app extra.
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(i ->
                "com.google.android.c2dm.intent.REGISTER".equals(i.getAction()) && "com.google.android.gsf".equals(i.getPackage())
                && "YOUR_GCM_SENDER_ID".equals(i.getStringExtra("sender")) && i.getParcelableExtra("app") != null));

        // Robolectric does not deliver to manifest receivers: Android's part
        new GCMBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .addCategory(app.getPackageName()).putExtra("registration_id", "tok1"));
        // Runs the intent that the receiver started for GCMIntentService, which stores the
        // registration id.
        handle(shadowOf(app).getAllStartedServices().stream().filter(i -> new ComponentName(app, GCMIntentService.class).equals(i.getComponent())).findFirst().get());
        assertEquals("tok1", GiCenter.getNotificationId());

        pageSays("fzclient_ready");
        // The token is sent only after fzclient_ready, as an updatePushToken bridge call; the wait
        // allows up to 15000 ms.
        Harness.waitUntil(() -> "javascript:jsBridge.updatePushToken('tok1');".equals(shadowOf(hiddenPage()).getLastLoadedUrl()), 15000);
        // The page's success reply marks the id as registered on the server, and the error reply
        // that follows clears it again.
        pageSays("rpc_token_update_sucess");
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
        pageSays("rpc_token_update_error");
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
    }

    @Test
    public void funzayMessageNotifiesItsLaunchOpensGameAndConfirmsClickOnceServerAnswers() throws Exception {
        // The test server is told of push1 so it can later confirm that push.
        AppTestRunner.SERVER.registerPush("push1");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A push from any sender other than "funzay" posts no notification.
        handle(message("other", "push1"));
        assertEquals(0, shadowOf(notifications).size());
        handle(message("funzay", "push1"));
        // Keeps the two pushes at distinct millisecond times.
        Thread.sleep(2);
        handle(message("funzay", "push2"));
        // Picks the notification for push1 by its ticker text, which is the push id.
        Notification notification = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> "push1".equals(n.tickerText.toString())).findFirst().get();

        // A pending value is set first, so the new id can be seen appended after it.
        IoHelper.setProperty(app, "pushesConfirm", "unknown");
        List<String> failed = new CopyOnWriteArrayList<>();
        // Collects FzService log messages containing "io error" to count the failed confirmation
        // attempts.
        Handler ioErrors = new Handler() {
            public void publish(LogRecord r) { if (r.getMessage().contains("io error")) failed.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        Logger.getLogger("FzService").addHandler(ioErrors);
        // With the server down, confirmation fails; the finally block restarts the server and
        // removes the handler even if an assertion fails.
        AppTestRunner.SERVER.stop();
        try {
            service = Harness.startFzService(shadowOf(notification.contentIntent).getSavedIntent());
            // Launching the notification starts the game activity.
            assertEquals(warpstorm.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            Harness.waitUntil(() -> failed.size() == 2, 15000);
            // The unconfirmed id is added after the existing value, separated by a comma and a
            // space.
            assertEquals("unknown, push1", IoHelper.getProperty(app, "pushesConfirm", null));
        } finally {
            AppTestRunner.SERVER.start();
            Logger.getLogger("FzService").removeHandler(ioErrors);
        }
        service.onDestroy();
        // A fresh service with the server up sends the pending ids, empties the property and
        // leaves push1 confirmed on the server.
        service = Harness.startFzService(Harness.settings(1));
        Harness.waitUntil(() -> "".equals(IoHelper.getProperty(app, "pushesConfirm", null)), 15000);
        assertTrue(AppTestRunner.SERVER.isConfirmed("push1"));
    }
}

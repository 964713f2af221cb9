package com.elravo.warpstormandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.elravo.AppTestRunner;
import com.elravo.Harness;
import com.elravo.fzmobile.common.Settings;
import com.elravo.fzmobile.service.FzService;
import com.elravo.lgengine.FacebookHelper;
import com.elravo.lgengine.SystemHelper;
import com.elravo.warpstormandroid.integrations.GiCenter;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class StartTest {
    private ActivityController<warpstorm> controller;
    private warpstorm activity;
    private FzService service;

    @Before
    public void start() {
        service = Harness.bindFzService();
        controller = Robolectric.buildActivity(warpstorm.class).setup();
        activity = controller.get();
        Harness.deliverGameStart(service);
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        service.onDestroy();
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void startsGameWithItsParts() {
        assertSame(activity, warpstorm.getActivity());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("com.elravo.warpstormandroid", SystemHelper.getPackageName());
        assertNotNull(activity.getFacebookHelper());
        assertTrue(logged("Chartboost", "shouldRequestInterstitial"));
        assertTrue(logged("MobileAppTracker", "measure registration"));
        assertSame(activity, GiCenter.getFzView().getContext());
        assertNotNull(GiCenter.getFzView().getParent());
        Intent started = Harness.gameStart();
        assertEquals(FzService.class.getName(), started.getComponent().getClassName());
        assertEquals("1.0", ((Settings) started.getSerializableExtra("KEY_SETTINGS")).getGameValuesProvider().getGameVersion());
        Harness.waitUntil(() -> GiCenter.getFzView().getHost() != null, 5000);
    }

    @Test
    public void facebookConnectTokenDisconnectAndResultsToEngine() throws Exception {
        assertFalse(FacebookHelper.isConnected());
        FacebookHelper.connect();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
        activity.onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_CANCELED, null);
        Harness.waitUntil(() -> logged("game", "nativeAuthFailed"), 5000);
        activity.getFacebookHelper().onAuthSucceed();
        assertTrue(logged("game", "nativeAuthSucceeded"));
        assertFalse(FacebookHelper.isConnected());
        assertEquals("", FacebookHelper.getFBAccessTokenData().accessToken);
        FacebookHelper.disconnect();
        assertTrue(Session.getActiveSession() == null || Session.getActiveSession().isClosed());
        assertTrue(logged("SessionEvents", "logout finished"));

        // a token the stand-in refuses: /me fails (the SDK closes the session), the engine thread must not crash
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] crash = {null};
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        Session.openActiveSessionWithAccessToken(activity, AccessToken.createFromExistingAccessToken("old-token",
                null, null, AccessTokenSource.WEB_VIEW, null), null);
        activity.runOnGLThread(FacebookHelper::getFBData);
        Harness.waitUntil(() -> !FacebookHelper.isConnected(), 10000);

        // log in as LoginActivity returns it (AuthorizationClient's token result), with a token the stand-in knows
        AppTestRunner.GRAPH.addUser("ann-token", "42", "Ann");
        FacebookHelper.connect();
        Serializable request = shadowOf(activity).getNextStartedActivity().getSerializableExtra("request");
        Method tokenResult = Class.forName("com.facebook.AuthorizationClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Object result = tokenResult.invoke(null, request, AccessToken.createFromExistingAccessToken("ann-token",
                null, null, AccessTokenSource.WEB_VIEW, Arrays.asList("user_photos", "email")));
        activity.onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginActivity:Result", (Serializable) result));
        Harness.waitUntil(FacebookHelper::isConnected, 5000);
        assertEquals("ann-token", FacebookHelper.getFBAccessTokenData().accessToken);

        activity.runOnGLThread(FacebookHelper::getFBData);
        Harness.waitUntil(() -> logged("game", "gotFBData name=Ann socialId=42"), 10000);
        FacebookHelper.disconnect();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertNull(crash[0]);
    }

    @Test
    public void tracesMemoryStatistics() {
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        MemoryStatistics.traceMemoryInfo();
        assertTrue(logged("memoryInfo.availMem = ", ""));
        assertTrue(logged("Memory stat ", "native heap"));
    }
}

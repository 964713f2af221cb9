package com.elravo.warpstormandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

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
    public void facebookConnectTokenDisconnectAndResultsToEngine() {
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

        GraphUser user = GraphObject.Factory.create(GraphUser.class);
        user.setName("Ann");
        user.setId("42");
        activity.getFacebookHelper().onCompleted(user, null);
        Harness.waitUntil(() -> logged("game", "gotFBData name=Ann socialId=42"), 5000);
    }

    @Test
    public void tracesMemoryStatistics() {
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        MemoryStatistics.traceMemoryInfo();
        assertTrue(logged("memoryInfo.availMem = ", ""));
        assertTrue(logged("Memory stat ", "native heap"));
    }
}

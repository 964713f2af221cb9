package com.elravo.warpstormandroid.integrations;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elravo.AppTestRunner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class AdAndTrackingTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(toList());
    }

    @Test
    public void chartboostAsksDelegateAndFailedLoadReachesIt() {
        MyChartboost.init(activity);
        MyChartboost.onStart(activity);
        assertEquals(asList("shouldRequestInterstitialsInFirstSession", "shouldRequestInterstitial",
                "didFailToLoadInterstitialDefault"), logs("Chartboost"));
    }

    @Test
    public void trackerMeasuresRegistrationOnceFirstPurchaseOnlyAndSessions() {
        MyMobileAppTracker.init(activity);
        MyMobileAppTracker.onUserCreated(7);
        MyMobileAppTracker.onTutorComplete();
        MyMobileAppTracker.onPurchase();
        MyMobileAppTracker.init(activity);
        MyMobileAppTracker.onPurchase();
        MyMobileAppTracker.onResume();
        List<String> logs = logs("MobileAppTracker");
        assertEquals(asList("session", "registration", "tutorial_complete", "purchase", "session", "session"),
                logs.stream().map(m -> m.split(" ")[1]).collect(toList()));
        assertTrue(logs.get(3).contains("userId=7 existing=false"));
        assertTrue(logs.get(5).contains("existing=true"));
    }
}

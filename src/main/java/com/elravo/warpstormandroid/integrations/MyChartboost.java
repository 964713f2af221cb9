/*
 * Holds the Chartboost singleton: init registers the app credentials and the logging delegate.
 * onStart must come after init, and it starts a session and requests an interstitial on each call.
 */
package com.elravo.warpstormandroid.integrations;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;

public class MyChartboost {

    private static Chartboost chartboostInstance;

    public static void init(Activity ctx) {
        chartboostInstance = Chartboost.sharedChartboost();
        chartboostInstance.onCreate(ctx, "CHARTBOOST_APP_ID_PLACEHOLDER", "CHARTBOOST_APP_SIGNATURE_PLACEHOLDER", new MyChartboostDelegate());
    }

    public static void onStart(Activity ctx) {
        chartboostInstance.onStart(ctx);
        chartboostInstance.startSession();
        chartboostInstance.showInterstitial();
    }

    public static final Chartboost getInstance() {
        return chartboostInstance;
    }
}

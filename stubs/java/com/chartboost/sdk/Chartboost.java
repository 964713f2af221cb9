package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Chartboost ad SDK: keeps the delegate, counts sessions per install
 * and, on showInterstitial, asks the delegate as the SDK does. There is no ad server here, so every
 * request it lets through fails to load.
 */
public class Chartboost {
    private static final String DEFAULT_LOCATION = "Default";
    private static final Chartboost INSTANCE = new Chartboost();

    private Activity activity;
    private ChartboostDelegate delegate;
    private int sessions;

    public static Chartboost sharedChartboost() {
        return INSTANCE;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    public void onStart(Activity activity) {
        this.activity = activity;
    }

    /** Sessions are counted per install, so the first one can be told apart. */
    public void startSession() {
        SharedPreferences prefs = activity.getSharedPreferences("chartboost", Context.MODE_PRIVATE);
        sessions = prefs.getInt("sessions", 0) + 1;
        prefs.edit().putInt("sessions", sessions).commit();
    }

    public void showInterstitial() {
        if (sessions <= 1 && !delegate.shouldRequestInterstitialsInFirstSession()) {
            return;
        }
        if (!delegate.shouldRequestInterstitial(DEFAULT_LOCATION)) {
            return;
        }
        // an ad request would go to the ad server here; none answers
        delegate.didFailToLoadInterstitial(DEFAULT_LOCATION);
    }
}

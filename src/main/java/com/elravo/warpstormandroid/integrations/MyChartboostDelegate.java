/*
 * Chartboost delegate that logs every SDK callback under the Chartboost tag and vetoes nothing.
 * Each should method returns true, so interstitials and more-apps screens are requested and
 * displayed whenever the SDK asks, including in the first session. The did methods only log, so
 * load failures or dismissals change no app state.
 */
package com.elravo.warpstormandroid.integrations;

import android.util.Log;

import com.chartboost.sdk.ChartboostDelegate;

public class MyChartboostDelegate implements ChartboostDelegate {

    public static final String TAG = "Chartboost"; 

    public boolean shouldRequestInterstitial(String location) {
        Log.d(TAG, "shouldRequestInterstitial");
        // Returning false here would stop the SDK from requesting interstitials for this location.
        return true;
    }

    public boolean shouldRequestInterstitialsInFirstSession() {
        Log.d(TAG, "shouldRequestInterstitialsInFirstSession");
        return true;
    }

    public boolean shouldDisplayInterstitial(String location) {
        // The location is appended with no separator, e.g. a location Default logs
        // shouldDisplayInterstitialDefault.
        Log.d(TAG, "shouldDisplayInterstitial" + location);
        return true;
    }

    public void didCacheInterstitial(String location) {
        Log.d(TAG, "didCacheInterstitial" + location);
    }

    public void didFailToLoadInterstitial(String location) {
        // Failures are only logged; no retry is made here.
        Log.d(TAG, "didFailToLoadInterstitial" + location);
    }

    public void didDismissInterstitial(String location) {
        Log.d(TAG, "didDismissInterstitial" + location);
    }

    public void didCloseInterstitial(String location) {
        Log.d(TAG, "didCloseInterstitial" + location);

    }

    public void didClickInterstitial(String location) {
        Log.d(TAG, "didClickInterstitial" + location);

    }

    public void didShowInterstitial(String location) {
        Log.d(TAG, "didShowInterstitial" + location);
    }

    public boolean shouldRequestMoreApps() {
        Log.d(TAG, "shouldRequestMoreApps");
        return true;
    }

    public boolean shouldDisplayMoreApps() {
        Log.d(TAG, "shouldDisplayMoreApps");
        return true;
    }

    public void didFailToLoadMoreApps() {
        Log.d(TAG, "didFailToLoadMoreApps");
    }

    public void didCacheMoreApps() {
        Log.d(TAG, "didCacheMoreApps");
    }

    public void didDismissMoreApps() {
        Log.d(TAG, "didDismissMoreApps");
    }

    public void didCloseMoreApps() {
        Log.d(TAG, "didCloseMoreApps");
    }

    public void didClickMoreApps() {
        Log.d(TAG, "didClickMoreApps");
    }

    public boolean shouldDisplayLoadingViewForMoreApps() {
        // True lets the SDK show its loading view while the more-apps page loads.
        Log.d(TAG, "shouldDisplayLoadingViewForMoreApps");
        return true;
    }

    public void didShowMoreApps() {
        Log.d(TAG, "didShowMoreApps");
    }

    @Override
    public void didFailToLoadUrl(String location) {
        Log.d(TAG, "didFailToLoadUrl" + location);
    }
}

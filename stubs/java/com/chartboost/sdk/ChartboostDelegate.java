package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost ad SDK's delegate: the SDK asks it before requesting or showing an ad
 * and tells it what happened.
 */
public interface ChartboostDelegate {
    boolean shouldRequestInterstitial(String location);

    boolean shouldRequestInterstitialsInFirstSession();

    void didFailToLoadInterstitial(String location);

    void didFailToLoadUrl(String location);
}

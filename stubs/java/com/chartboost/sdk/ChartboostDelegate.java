package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost ad SDK's delegate: the SDK asks it before requesting or showing an ad
 * and tells it what happened.
 */
public interface ChartboostDelegate {
    boolean shouldRequestInterstitial(String location);

    boolean shouldRequestInterstitialsInFirstSession();

    boolean shouldDisplayInterstitial(String location);

    void didCacheInterstitial(String location);

    void didFailToLoadInterstitial(String location);

    void didDismissInterstitial(String location);

    void didCloseInterstitial(String location);

    void didClickInterstitial(String location);

    void didShowInterstitial(String location);

    boolean shouldRequestMoreApps();

    boolean shouldDisplayMoreApps();

    void didFailToLoadMoreApps();

    void didCacheMoreApps();

    void didDismissMoreApps();

    void didCloseMoreApps();

    void didClickMoreApps();

    boolean shouldDisplayLoadingViewForMoreApps();

    void didShowMoreApps();

    void didFailToLoadUrl(String location);
}

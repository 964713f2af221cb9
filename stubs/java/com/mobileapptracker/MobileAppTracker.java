package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the MobileAppTracker install-tracking SDK: keeps the values it is given and logs
 * each measured event with them (tag "MobileAppTracker"). Nothing is sent anywhere.
 */
public class MobileAppTracker {
    public static final String TAG = "MobileAppTracker";

    private static MobileAppTracker instance;

    private final Context context;
    private final String advertiserId;
    private String referralSource;
    private boolean existingUser;
    private String userId;
    private String androidId;
    private String deviceId;
    private String macAddress;
    private String googleAdId;
    private boolean limitAdTracking;

    private MobileAppTracker(Context context, String advertiserId, String conversionKey) {
        this.context = context;
        this.advertiserId = advertiserId;
    }

    /** Starts tracking for this app start; getInstance then returns this tracker. */
    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker(context, advertiserId, conversionKey);
    }

    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    /** The package that started the activity, if any, is the referrer. */
    public synchronized void setReferralSources(Activity activity) {
        referralSource = activity.getCallingPackage();
    }

    public synchronized void setExistingUser(boolean existing) {
        existingUser = existing;
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized void setAndroidId(String id) {
        androidId = id;
    }

    public synchronized void setDeviceId(String id) {
        deviceId = id;
    }

    public synchronized void setMacAddress(String mac) {
        macAddress = mac;
    }

    public synchronized void setGoogleAdvertisingId(String id, boolean isLimitAdTrackingEnabled) {
        googleAdId = id;
        limitAdTracking = isLimitAdTrackingEnabled;
    }

    public void measureSession() {
        measure("session");
    }

    public void measureAction(String event) {
        measure(event);
    }

    private synchronized void measure(String event) {
        Log.i(TAG, "measure " + event + " package=" + context.getPackageName() + " advertiser=" + advertiserId
                + " userId=" + userId + " existing=" + existingUser
                + " androidId=" + androidId + " deviceId=" + deviceId + " mac=" + macAddress
                + " gaid=" + googleAdId + " lat=" + limitAdTracking + " referrer=" + referralSource);
    }
}

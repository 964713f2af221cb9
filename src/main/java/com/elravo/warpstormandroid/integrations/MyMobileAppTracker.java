/*
 * Reports installs, sessions and milestone events to MobileAppTracker and gives it device
 * identifiers. init must run before every other method, because it creates the tracker and the
 * preference store those methods use. Preference flags make registration and the first purchase
 * one-time events per install. The user id from onUserCreated is sent again before tutorial and
 * purchase events.
 */
package com.elravo.warpstormandroid.integrations;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mobileapptracker.MobileAppTracker;

import java.io.IOException;

public class MyMobileAppTracker {
	
	public static final String TAG = "MAT"; 
	
	private static SharedPreferences _sharedpreferences;
	private static final String MyPREFERENCES = "MyWarpMATPrefs";
	private static final String MAT_FIRST_RUN = "MAT_FIRST_RUN";
	private static final String MAT_FIRST_BUY = "MAT_FIRST_BUY";
	/**
	 * Null until onUserCreated runs; events sent before then carry a null user id.
	 */
	private static String _userId;
	
	public static MobileAppTracker mobileAppTracker = null;
    public static void init(Activity ctx) {
    	
		MobileAppTracker.init(ctx, "MAT_ADVERTISER_ID_PLACEHOLDER", "MAT_CONVERSION_KEY_PLACEHOLDER");
		final Context context = ctx;
				
		mobileAppTracker = MobileAppTracker.getInstance();
		mobileAppTracker.setReferralSources(ctx);

	    mobileAppTracker.measureSession();
	    
		_sharedpreferences = ctx.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		
		// The flag is missing only on the first run after install. That run records registration,
		// and later runs mark the user as existing.
		if (!_sharedpreferences.contains(MAT_FIRST_RUN)){
    		SharedPreferences.Editor editor = _sharedpreferences.edit();
    	    editor.putBoolean(MAT_FIRST_RUN, true);
    	    editor.commit();
    	    mobileAppTracker.measureAction("registration");
    	}else{
    	    mobileAppTracker.setExistingUser(true);
    	}
		
		// Fetching the advertising id blocks, so it runs off the calling thread, and the tracker
		// may receive it after init returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
			    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			    mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
			    } catch (IOException e)  { 
			    	
			    } catch (GooglePlayServicesNotAvailableException e) {
			    	 // Without Play services the Android ID is sent instead; IOException and
			    	 // repairable errors leave the advertising id unset.
			    	 mobileAppTracker.setAndroidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			    } catch (GooglePlayServicesRepairableException e) { 
	
			    }
			}
			}).start();
			//Send the Android ID
			mobileAppTracker.setAndroidId(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID)); 
			//Send the Device ID (IMEI)
			String deviceId =  ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			mobileAppTracker.setDeviceId(deviceId); 
			
			//Send the MAC Address
			try {
			    WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			    // Any failure here, such as a missing Wi-Fi service, is printed, and only the MAC
			    // address is skipped.
			    String macAddress = wm.getConnectionInfo().getMacAddress();
			    mobileAppTracker.setMacAddress(macAddress);
			} catch (Exception e) {
			    e.printStackTrace();
			}
    }

    public static void onUserCreated(int user_id){
    	_userId = Integer.toString(user_id);
    	mobileAppTracker.setUserId(_userId);
    }
    
    public static void onTutorComplete(){
    	Log.i(TAG, "TUTORIAL uid = " + _userId);
    	mobileAppTracker.setUserId(_userId);
    	mobileAppTracker.measureAction("tutorial_complete");
    }
    
    public static void onPurchase(){
    	// Only the first purchase per install is measured; later purchases find the flag and do
    	// nothing.
    	if (!_sharedpreferences.contains(MAT_FIRST_BUY)){
    		SharedPreferences.Editor editor = _sharedpreferences.edit();
    	    editor.putBoolean(MAT_FIRST_BUY, true);
    	    editor.commit();
        	mobileAppTracker.setUserId(_userId);
    		mobileAppTracker.measureAction("purchase");
    	}
    }
    
    public static void onResume(){
    	// Records another session on each call, in addition to the one measured in init.
    	mobileAppTracker.measureSession();
    }
}

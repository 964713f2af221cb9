/*
 * Static facade that answers device, locale, display and packaged-file queries from one Android
 * Context stored by setContext. The Context-dependent methods read the shared static mContext, so
 * setContext must run before them; lgengineActivity does this in onCreate. getMac, getIMEI,
 * getIMSI, getAndroidID and getAdId catch any exception and return an empty string. The display
 * methods reduce DisplayMetrics and Configuration to small integer codes. getFileData copies an
 * entry of the APK expansion zip into a direct ByteBuffer inside a NativeFileData.
 */
package com.elravo.lgengine;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.MessageFormat;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

public class SystemHelper 
{
    /**
     * Log tag for the identifier lookups; the display methods log under "SDL" instead.
     */
    public static final String TAG = "libSysinfoJava";
    /**
     * Null until setContext runs; before that, the catching getters return an empty string and the
     * other Context-dependent methods throw.
     */
    private static Context mContext;
    
    public static void setContext(Context ctx) {
    	mContext = ctx;
    }
	
	/**
	 * Joins device id, Android ID and getMac() with no separator. The "" + prefix turns a null
	 * lookup into the text "null": a null device id with Android ID "abc" gives "nullabc" followed
	 * by the MAC.
	 */
	public static String getUniqueDeviceId() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice = "" + tm.getDeviceId();
		String androidId = "" + android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		return tmDevice + androidId + getMac();
	}
	
	public static String getMac() {
		String mac;
		try {
			WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			mac = wm.getConnectionInfo().getMacAddress();
			Log.d(TAG, "mac = " + mac);
		}
		catch (Exception e) {
			Log.d(TAG, "getMac failed");
			// An empty string tells callers the lookup failed, for example when there is no Wi-Fi
			// service or no connection info.
			mac = "";
		}
		return mac;
    }
	
	public static String getIMEI() {
		String imei;  
		try {
			TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);  
			imei = telephonyManager.getDeviceId();  
			// Concatenation turns a null id into the text "null", so only an exception makes this
			// method return an empty string.
			imei = imei  + "";
			Log.d(TAG, "imei = " + imei);
		}
		catch (Exception e) {
			Log.d(TAG, "getIMEI failed");
			imei = "";
		}
		return imei;
	}
	
	public static String getIMSI() {
        String imsi;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = telephonyManager.getSubscriberId();
            Log.d(TAG, "imsi = " + imsi);
            // Unlike getIMEI, a null subscriber id becomes an empty string rather than "null".
            if (imsi == null) {
                imsi = "";
            }
        }
        catch (Exception e) {
            Log.d(TAG, "getIMSI failed");
            imsi = "";
        }
        return imsi;
    }
	
	public static String getAndroidID() {
		String androidID;
		try {
		    androidID = android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		    // A null setting becomes the text "null" here, as in getIMEI.
		    androidID = androidID + "";
            Log.d(TAG, "getAndroidID = " + androidID);
		}
		catch (Exception e) {
		    Log.d(TAG, "getAndroidID failed");
		    androidID = "";
        }
		return androidID;
	}
    
    /**
     * Returns the advertising id only when limit-ad-tracking is off. When tracking is limited, or
     * on any exception, it returns an empty string; this includes the exception the library throws
     * when called on the main thread.
     */
    public static String getAdId() {
        String adId = "";
        try {
            final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            String st = adInfo.getId();
            boolean isLAT = adInfo.isLimitAdTrackingEnabled();
            Log.d(TAG, "getAdId = " + st + " isLAT = " + isLAT);
            if (!isLAT){
            	adId = adInfo.getId();
            } else {
            	adId = "";
            }
        } catch (Exception e) {
            Log.d(TAG, "getAdId failed");
            adId = "";
        }
        return adId;
    }
	
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
	public static String getLocale() {
		return Locale.getDefault().toString();
	}
	
	public static String getDeviceModel() {
        // Brand, then a space, then model: brand "acme" and model "X1" give "acme X1".
        return MessageFormat.format("{0} {1}", Build.BRAND, Build.MODEL);
    }
	
	public static String getPackageName() {
		return mContext.getPackageName();
	}
	
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * Lowercase hex digest of the bytes, always 32 characters.
	 */
	public static String md5(byte[] bytes) {
        return new String(Hex.encodeHex(DigestUtils.md5(bytes)));
	}
	
	public static float getDpi() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// densityDpi is an int, so the float is always whole: 320 gives 320.0.
		return metrics.densityDpi;
	}
	
	/**
	 * Maps only the exact bucket values: LOW 120 gives 1, MEDIUM 160 gives 2, HIGH 240 gives 3,
	 * XHIGH 320 gives 4 and XXHIGH 480 gives 5. Any other density, such as 213 or 400, gives 0.
	 */
	public static int getDensityType() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		int result = 0;
		switch (metrics.densityDpi) {
	        case DisplayMetrics.DENSITY_XXHIGH:
	        	result =  5;
	            Log.v("SDL", "DENSITY_XXHIGH");
	            break;
	        case DisplayMetrics.DENSITY_XHIGH:
	        	result =  4;
	            Log.v("SDL", "DENSITY_XHIGH");
	            break;
	        case DisplayMetrics.DENSITY_HIGH:
	        	result =  3;
	            Log.v("SDL", "DENSITY_HIGH");
	            break;
	        case DisplayMetrics.DENSITY_MEDIUM:
	        	result =  2;
	            Log.v("SDL", "DENSITY_MEDIUM");
	            break;
	        case DisplayMetrics.DENSITY_LOW:
	        	result =  1;
	            Log.v("SDL", "DENSITY_LOW");
	            break;
	        default:
	        	result =  0;
	            Log.v("SDL", "T_______________T");
	            Log.v("SDL", "densityDpi: " + metrics.densityDpi);
	            break;
		}
		return result;
	}
	
	/**
	 * The codes do not follow size order: LARGE gives 1, NORMAL 2, SMALL 3 and XLARGE 4. An
	 * undefined size gives 0, so callers must match the codes exactly.
	 */
	public static int getScreenSizeType() {
		int result = 0;
	    // screenLayout packs several fields; the mask keeps only the size bits.
	    int screenSize = mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
        	Log.v("SDL", "Large screen");
        	result = 1;
        	break;
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
        	Log.v("SDL", "Normal sized screen" );
        	result = 2;
        	break;
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
        	Log.v("SDL", "Small sized screen" );
        	result = 3;
        	break;
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
        	Log.v("SDL", "XLarge screen");
        	result = 4;
        	break;
        default:
        	Log.v("SDL", "Screen size is neither large, normal or small");
        	result = 0;
        }
        return result;
	}
	
	public static AssetManager getAssetManager() {
        return mContext.getAssets();
    }
	
	public static NativeFileData getFileData(String path) {
	    NativeFileData  fileData;
        try {
            // Passes 48 as the main expansion version and 0 as the patch version.
            ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(mContext, 48, 0);
            InputStream fis = expansionFile.getInputStream(path);
            byte[] bytes;
            try {
                bytes = IOUtils.toByteArray(fis);
            } finally {
                fis.close();
            }
            int size = bytes.length;
            fileData = new NativeFileData();
            fileData.length = size;
            // A direct buffer has memory that native code can address in place; it holds exactly
            // the entry's bytes.
            fileData.data = ByteBuffer.allocateDirect(size);
            fileData.data.order(ByteOrder.nativeOrder());
            fileData.data.put(bytes);
        } 
        catch (IOException e) {
            // On a read failure the caller gets a newly constructed NativeFileData with neither
            // length nor data assigned here.
            fileData = new NativeFileData();
        }
        return fileData;
    }
}

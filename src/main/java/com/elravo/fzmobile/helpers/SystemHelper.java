package com.elravo.fzmobile.helpers;

import android.content.Context;
import android.provider.Settings;

/**
 * Small system calls of the service.
 */
public final class SystemHelper {
	private SystemHelper() {
	}

	/** Sleeps; an interrupt only ends the sleep early. */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// woken early
		}
	}

	/** The Android id, or the text "null" when the device has none. */
	public static String getUniqueDeviceId(Context context) {
		return "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}

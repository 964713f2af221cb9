/*
 * Wraps GCM registration. checkDevice and checkManifest verify the device and this app's manifest,
 * and register sends a REGISTER intent to the Google services framework package. The answer
 * reaches GCMBaseIntentService, which stores the id here through setRegistrationId. The id and the
 * flag telling whether it was sent to the app's server live in a private preferences file. Each
 * accessor opens that file anew, and writes use commit, so they are persisted before the call
 * returns.
 */
package com.elravo.fzmobile.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Registration with Google Cloud Messaging: the request, the checks before it, and the
 * registration id and its "sent to our server" flag kept in preferences.
 */
public final class GCMRegistrar {
	static final String INTENT_TO_GCM_REGISTRATION = "com.google.android.c2dm.intent.REGISTER";
	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String GSF_PACKAGE = "com.google.android.gsf";
	private static final String PERMISSION_GCM_INTENTS = "com.google.android.c2dm.permission.SEND";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** @throws UnsupportedOperationException when the device has no Google services framework */
	public static void checkDevice(Context context) {
		try {
			// Only the package's presence is tested, so flags are 0.
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	/**
	 * @throws IllegalStateException when the manifest lacks the C2D_MESSAGE permission or a receiver,
	 * guarded by the SEND permission, for GCM's registration and message intents
	 */
	public static void checkManifest(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		// For package p the required permission is p.permission.C2D_MESSAGE.
		String permission = packageName + ".permission.C2D_MESSAGE";
		try {
			packageManager.getPermissionInfo(permission, 0);
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		Set<String> receivers = new HashSet<String>();
		try {
			ActivityInfo[] all = packageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS).receivers;
			if (all != null) {
				for (ActivityInfo receiver : all) {
					// Only receivers declared with the SEND permission count, so an unguarded
					// receiver fails the checks below.
					if (PERMISSION_GCM_INTENTS.equals(receiver.permission)) receivers.add(receiver.name);
				}
			}
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("Could not get receivers of " + packageName);
		}
		// Both actions must resolve to at least one guarded receiver. They are queried with the
		// package and the category both set to this package's name.
		checkReceiver(context, receivers, INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		checkReceiver(context, receivers, INTENT_FROM_GCM_MESSAGE);
	}

	/** Asks GCM for a registration id; the answer comes to GCMIntentService.onRegistered. */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(INTENT_TO_GCM_REGISTRATION).setPackage(GSF_PACKAGE);
		// The broadcast PendingIntent identifies this app to GCM.
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		// Several sender ids travel as one comma-separated string, e.g. "a" and "b" become "a,b".
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	/** The registration id, "" when there is none. */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		// Both "never stored" and the "" written on unregistration count as not registered.
		return getRegistrationId(context).length() > 0;
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		// Defaults to false until setRegisteredOnServer stores a value.
		return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	/**
	 * Package-private, so only GCMBaseIntentService in this package writes the id.
	 */
	static void setRegistrationId(Context context, String regId) {
		preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static void checkReceiver(Context context, Set<String> allowed, String action) {
		Intent intent = new Intent(action).setPackage(context.getPackageName()).addCategory(context.getPackageName());
		for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			if (allowed.contains(info.activityInfo.name)) return;
		}
		throw new IllegalStateException("No receiver allowed to receive " + action);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}

package com.elravo.fzmobile.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM's registration and message intents (see the manifest) and hands them to
 * GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClass(context, GCMIntentService.class));
	}
}

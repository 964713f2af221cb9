/*
 * Receives push messages and turns matching ones into status-bar notifications. Tapping a
 * notification starts `FzService` with a launch action. Registration events and errors are only
 * logged, apart from clearing the server-registration flag on register. The sender IDs come from a
 * property read through `IoHelper`.
 */
package com.elravo.fzmobile.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elravo.fzmobile.helpers.IoHelper;
import com.elravo.fzmobile.service.FzService;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {
	private final Logger logger = Logger.getLogger("GCMIntentService");

    public GCMIntentService() {
        super("");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // The flag is set to false, so the server-side registration is treated as not yet done;
        // the new ID is only logged here.
        GCMRegistrar.setRegisteredOnServer(context, false);
        logger.log(Level.FINE, "Device registered in GCM with id "+registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    	logger.log(Level.FINE, "Device unregistered in GCM");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
    	// Handles a message only when it carries fzmessage or alert text and its sender extra
    	// matches; anything else is dropped without a notification.
    	if ((intent.hasExtra("fzmessage") || intent.hasExtra("alert")) && intent.hasExtra("sender") && "funzay".equals(intent.getStringExtra("sender"))) {
    		String message = "";
    		// fzmessage takes precedence when both extras are present.
    		if (intent.hasExtra("fzmessage")) {
    			message = intent.getStringExtra("fzmessage");
    		} else
    		if (intent.hasExtra("alert")) {
    			message = intent.getStringExtra("alert");
    		}
    			
        	logger.log(Level.INFO, "Got GCM message "+message);

    		Intent lintent = new Intent("com.elravo.fzmobile.c2dm.intent.LAUNCH").setClass(context.getApplicationContext(), FzService.class);
        	if (intent.hasExtra("_PK"))
        		lintent.putExtra("_PK", intent.getStringExtra("_PK"));
            Notification notification = new Notification(getBaseContext().getApplicationInfo().icon, message, System.currentTimeMillis() + 1000);
            // The modulo keeps the value within int range. For example, 2147483650 ms gives 3. The
            // same value is used as the request code and the notification ID, so a later message
            // adds a new notification instead of replacing the last one.
            int notificationId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
            PendingIntent contentIntent = PendingIntent.getService(getBaseContext(), notificationId, lintent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(this, getBaseContext().getApplicationInfo().loadLabel(getPackageManager()), message, contentIntent);
            // FLAG_AUTO_CANCEL removes the notification once it is tapped.
            notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;

            NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notificationId, notification);
            
    	}
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
    }

    @Override
    public void onError(Context context, String errorId) {
    	logger.log(Level.INFO, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
    	logger.log(Level.INFO, "Received recoverable error: " + errorId);
        // Logs, then keeps the superclass's decision on whether to retry.
        return super.onRecoverableError(context, errorId);
    }

    @Override
    protected String[] getSenderIds(Context context) {
    	String senderID = IoHelper.getProperty(context, "gcm_sender_id", "");
    	// Always returns exactly one sender ID, taken from the gcm_sender_id property.
    	return new String[] { senderID };
    }

}

/*
 * Dispatches each intent on the IntentService worker thread according to its action. Registration
 * callbacks become onRegistered, onUnregistered, onError or a delayed retry, and message intents
 * become onMessage or onDeletedMessages. Any other action is ignored. The retry delay is static,
 * so it is shared across instances and kept between intents. It starts at 3 s, doubles after each
 * retried SERVICE_NOT_AVAILABLE up to 60 s, and goes back to 3 s after a successful registration.
 */
package com.elravo.fzmobile.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.elravo.fzmobile.helpers.SystemHelper;

/**
 * Turns the intents GCM sends (through GCMBroadcastReceiver) into calls of the subclass.
 */
public abstract class GCMBaseIntentService extends IntentService {
	private static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
	private static final long MIN_BACKOFF_MS = 3000;
	private static final long MAX_BACKOFF_MS = 60000;
	private static volatile long backoff = MIN_BACKOFF_MS;

	protected GCMBaseIntentService(String name) {
		super(name);
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onDeletedMessages(Context context, int total);

	protected abstract void onError(Context context, String errorId);

	/** Return true to register again after a growing delay. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	/** Sender ids to register with when a registration is retried. */
	protected abstract String[] getSenderIds(Context context);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			handleRegistration(context, intent);
		} else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
			// GCM marks dropped messages with this type. A missing count is reported as 0.
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				String total = intent.getStringExtra("total_deleted");
				onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
			} else {
				onMessage(context, intent);
			}
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		String unregistered = intent.getStringExtra("unregistered");
		String error = intent.getStringExtra("error");
		if (registrationId != null) {
			backoff = MIN_BACKOFF_MS;
			GCMRegistrar.setRegistrationId(context, registrationId);
			onRegistered(context, registrationId);
		} else if (unregistered != null) {
			// Storing "" makes GCMRegistrar.isRegistered return false.
			GCMRegistrar.setRegistrationId(context, "");
			onUnregistered(context, unregistered);
		} else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error) && onRecoverableError(context, error)) {
			// The sleep runs on the worker thread, so later intents wait behind it. Successive
			// retries sleep 3, 6, 12, 24 and 48 s, then 60 s each.
			SystemHelper.sleep(backoff);
			backoff = Math.min(backoff * 2, MAX_BACKOFF_MS);
			GCMRegistrar.register(context, getSenderIds(context));
		} else {
			// Any other case lands here, including SERVICE_NOT_AVAILABLE when the subclass
			// declines a retry. error is null if the intent carries none of the three extras.
			onError(context, error);
		}
	}
}

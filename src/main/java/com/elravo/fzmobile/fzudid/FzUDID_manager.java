package com.elravo.fzmobile.fzudid;

import android.content.Context;

import com.elravo.fzmobile.exceptions.FzNotReadyException;
import com.elravo.fzmobile.helpers.SystemHelper;
import com.elravo.fzmobile.http.HttpManager;
import com.elravo.fzmobile.http.HttpResponseData;

import java.net.URI;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.message.BasicNameValuePair;

/**
 * Keeps this device's FzUDID, the id the host gives the device.
 */
public final class FzUDID_manager {
	/**
	 * The FzUDID is shared with the maker's other apps (permission GETFZUDID in the manifest), so
	 * the service may log in even on a device without an Android id.
	 */
	public static boolean sharingEnabled = true;

	private static volatile String fzUDID;
	private static final Logger logger = Logger.getLogger("FzUDID_manager");

	private FzUDID_manager() {
	}

	/** Asks the host for this device's FzUDID; failures are logged, never thrown. */
	public static void sync(Context context, URI host) {
		try {
			HttpResponseData response = HttpManager.getInstance().executeHttpGet(host.resolve("/udid").toString(),
					Collections.singletonList(new BasicNameValuePair("device", SystemHelper.getUniqueDeviceId(context))),
					null);
			if (response.returnCode == 200) {
				fzUDID = response.body;
			} else {
				logger.log(Level.WARNING, "FzUDID request answered " + response.returnCode);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Could not get FzUDID", e);
		}
	}

	public static String getFzUDID() throws FzNotReadyException {
		String id = fzUDID;
		if (id == null) {
			throw new FzNotReadyException();
		}
		return id;
	}
}

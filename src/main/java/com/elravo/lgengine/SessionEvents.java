package com.elravo.lgengine;

import android.util.Log;

/**
 * Facebook session events: the listener of a login's result, and the end of a logout.
 */
public class SessionEvents {

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public static void onLogoutFinish() {
		Log.d("SessionEvents", "logout finished");
	}
}

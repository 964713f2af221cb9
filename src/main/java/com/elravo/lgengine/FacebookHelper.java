/*
 * Bridges Facebook login and user data to native code through static entry points that work on a
 * single instance and the activity given to the constructor, so that instance must exist before
 * any entry point is called. connect() logs in with the instance as its own auth listener, so
 * session state changes arriving at statusCallback end in nativeAuthSucceeded or nativeAuthFailed.
 * getFBData() runs a "me" request on the UI thread whose result onCompleted passes to native code
 * on the GL thread. The activity lifecycle methods go to a UiLifecycleHelper that onCreate builds,
 * so onCreate must run before the other lifecycle calls and getLogger.
 */
package com.elravo.lgengine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.List;

public class FacebookHelper implements SessionEvents.AuthListener, Request.GraphUserCallback {

	/**
	 * Static so the static native entry points can reach them; each construction replaces both.
	 */
	private static lgengineActivity mContext = null;
	private static FacebookHelper singleton = null;
	private SessionEvents.AuthListener authListener = null;
	
	public FacebookHelper(final lgengineActivity context) {
		mContext = context;
		singleton = this;
	}
	
	/**
	 * Read permissions requested when a new session is opened with login.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("user_photos", "email");
	private UiLifecycleHelper uiHelper;
	
	/**
	 * Maps session state changes to the auth listener: OPENED and OPENED_TOKEN_UPDATED report
	 * success, CLOSED_LOGIN_FAILED reports failure only when an exception is present, and other
	 * states are only logged. Exceptions from the listener are printed and swallowed.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
        public void call(Session session, SessionState state, Exception exception) {
			Log.d("fb|statusCallback", "session=" + session + " state=" + state + " exception=" + (exception == null ? "null" : exception.getMessage()));
			try {
				if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
					if (authListener != null) {
						authListener.onAuthSucceed();
					}
				} else if (state.equals(SessionState.OPENED)) {
					if (authListener != null) {
						authListener.onAuthSucceed();
					}
				} else if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
					if (authListener != null && exception != null) {
						authListener.onAuthFail(exception.getMessage());
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	/**
	 * Stores the listener for statusCallback, then opens a session. A session neither opened nor
	 * closed is opened for read with PERMISSIONS through the given activity; otherwise a new
	 * active session is opened through the stored activity, allowing the login UI.
	 */
	public void login(final Activity context, final SessionEvents.AuthListener authListener) {
		this.authListener = authListener;
		
		Session session = Session.getActiveSession();
		if (!session.isOpened() && !session.isClosed()) {
			Session.OpenRequest request = new Session.OpenRequest(context);
			request.setCallback(statusCallback);
			request.setPermissions(PERMISSIONS);
			session.openForRead(request);
		} else {
			Session.openActiveSession(mContext, true, statusCallback);
		}
	}
	
	public boolean isSessionValid() {
		Session session = Session.getActiveSession();
		if (session != null) {
			if (session.isOpened()) {
				return true;
			}
		}
		return false;
	}
	
	public void logout() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		SessionEvents.onLogoutFinish();
	}
	
	/**
	 * With no active session the result keeps a null token and an expiration of 0.
	 */
	public AccessTokenData getAccessTokenData()
	{
		AccessTokenData result = new AccessTokenData();
		Session session = Session.getActiveSession();
		if (session != null) {
			result.accessToken = session.getAccessToken();
			result.expirationDate = session.getExpirationDate().getTime();
		}
		
		return result;
	}
	
	private static native void nativeAuthSucceeded();
	private static native void nativeAuthFailed();
	
	// entry points called from native code
	
	public static boolean isConnected() {
		// These entry points use the instance set by the constructor, so one must have been
		// created first.
		return singleton.isSessionValid();
	}
	
	public static void connect() {
		// Passes the instance as listener, so auth results reach onAuthSucceed and onAuthFail and
		// from there native code.
		singleton.login(mContext, singleton);
	}
	
	public static void disconnect() {
		singleton.logout();
	}
	
	public static AccessTokenData getFBAccessTokenData()
	{
		return singleton.getAccessTokenData();
	}

	/**
	 * Both results go to native code without details; the error text is not passed on.
	 */
	@Override
	public void onAuthSucceed() {
		FacebookHelper.nativeAuthSucceeded();		
	}

	@Override
	public void onAuthFail(String error) {
		FacebookHelper.nativeAuthFailed();
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		uiHelper.onSaveInstanceState(outState);
	}
	
	/**
	 * Creates the lifecycle helper with statusCallback, so session changes seen during the
	 * lifecycle also reach the auth listener.
	 */
	public void onCreate(Bundle savedInstanceState) {
		uiHelper = new UiLifecycleHelper(mContext, statusCallback);
		uiHelper.onCreate(savedInstanceState);
	}
	
	public void onResume() {
		uiHelper.onResume();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onPause() {
		uiHelper.onPause();
	}

	public void onDestroy() {
		uiHelper.onDestroy();
	}

	private static native void gotFBData(final String name, final String socialId);

	@Override
	public void onCompleted(final GraphUser user, Response response) {
		if (user == null) return; // the request failed: no user data for the engine
		// The name and id are handed to native code on the GL thread.
		mContext.runOnGLThread( new Runnable() {
				@Override
				public void run() {
					gotFBData(user.getName(), user.getId());
				}
			}
		);
	}
	
	public AppEventsLogger getLogger() {
		return uiHelper.getAppEventsLogger();
	}

	/**
	 * Runs an asynchronous "me" request for the active session on the UI thread; its result goes
	 * to onCompleted. Without an active session nothing happens and native code gets no callback.
	 */
	public static void getFBData() {
		Session session = Session.getActiveSession();
		if (session != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Request req = Request.newMeRequest(session, singleton);
					req.executeAsync();
				}
			});
		}
	}
}

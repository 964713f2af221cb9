/*
 * Runs a background Android service that keeps a session with a configured host alive: each start
 * command loads settings, and a worker thread (this Runnable) repeatedly logs in, watches cookie
 * expiry and reports pending push tokens. The worker pauses and resumes through the binder, waits
 * for connectivity broadcasts when offline, and stops when its own alive flag turns false.
 * Push-launch intents open the client app and queue click confirmations, which a separate thread
 * sends and prunes from stored preferences. When a test file is present, it can override the host
 * and cookies and route logging to a new handler.
 */
package com.elravo.fzmobile.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.common.FixedAndroidHandler;
import com.elravo.fzmobile.common.Mutable;
import com.elravo.fzmobile.common.Settings;
import com.elravo.fzmobile.exceptions.LoginFailedException;
import com.elravo.fzmobile.fzudid.FzUDID_manager;
import com.elravo.fzmobile.gcm.GCMRegistrar;
import com.elravo.fzmobile.helpers.IoHelper;
import com.elravo.fzmobile.helpers.SystemHelper;
import com.elravo.fzmobile.http.HttpManager;
import com.elravo.fzmobile.http.HttpRequestConfig;
import com.elravo.fzmobile.http.HttpRequestHeader;
import com.elravo.fzmobile.http.HttpResponseData;
import com.elravo.fzmobile.httpandroid.PersistantCookieStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FzService extends Service implements Runnable {
	/**
	 * Binder handed to bound clients; its methods run on binder threads, so they only touch
	 * volatile fields, thread-safe collections or the cookie store.
	 */
	@SuppressLint("SimpleDateFormat")
	private final FzServiceInterface.Stub binder = new FzServiceInterface.Stub() {

		@Override
		public void addListener(FzServiceListener cb) throws RemoteException {
			listeners.add(cb);
		}

		@Override
		public List<String> getCookies() throws RemoteException {
			// Serializes each stored cookie as a header-style string, e.g. name "sid", value
			// "abc", no expiry, path "/" gives "sid=abc;  path=/; httponly", with the empty expiry
			// part leaving a double space.
			List<String> allCookiesStr = new ArrayList<String>();
			List<Cookie> allCookies = cookieStore.getCookies();
			SimpleDateFormat df = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US);
			for (Cookie cookie : allCookies) {
				String expireString = "";
				if (cookie.getExpiryDate() != null) {
					// Expiry dates are formatted in GMT with US month and day names, so the text
					// does not depend on the device locale.
					df.setTimeZone(TimeZone.getTimeZone("GMT"));
					String cookieExpire = df.format(cookie.getExpiryDate());
					expireString = MessageFormat.format("expires={0};", cookieExpire);
				}
				String pathString = "";
				if (cookie.getPath() != null) {
					pathString = MessageFormat.format("path={0};", cookie.getPath());
				}
				String cookieStr = MessageFormat.format("{0}={1}; {2} {3} httponly", cookie.getName(),
						cookie.getValue(), expireString, pathString);
				allCookiesStr.add(cookieStr);
			}
			return allCookiesStr;
		}

		@Override
		public String getHost() throws RemoteException {
			URI host = FzService.this.getHost();
			return host == null ? null : host.toString();
		}

		@Override
		public boolean isAlive() throws RemoteException {
			return alive.get();
		}

		@Override
		public boolean isLoggedIn() throws RemoteException {
			return state == State.AUTHORIZED;
		}

		@Override
		public boolean isPaused() throws RemoteException {
			// Paused is the inverse of the active flag read by the worker loop.
			return !active.get();
		}

		@Override
		public void onPause() throws RemoteException {
			// Only clears the flag; the worker notices on its next loop pass and then waits on
			// activeLocker.
			active.set(false);
		}

		@Override
		public void onResume() throws RemoteException {
			active.set(true);
			// Wakes a worker blocked in activeLocker.wait() so it resumes at once instead of
			// staying paused.
			synchronized (activeLocker) {
				activeLocker.notifyAll();
			}
		}

		@Override
		public void removeListener(FzServiceListener cb) throws RemoteException {
			listeners.remove(cb);
		}

		@Override
		public void resetCookies() throws RemoteException {
			cookieStore.clear();
		}

	};
	/**
	 * Minimum gap, in milliseconds, between two restarts caused by expired cookies.
	 */
	private static final long MIN_COOKIE_RENEWAL_TIME = 60000;
	private static final String SERVICE_SETTINGS = "ServiceSettings";
	/**
	 * Upper bound of the login retry back-off, also used directly after host-unreachable or
	 * connect-timeout failures.
	 */
	private static final long SLEEP_TIME_MAX = 60000;

	private static final long SLEEP_TIME_MIN = 1000;
	
	// Push confirm click helper 
	private static final String PUSHES_TO_CONFIRM_STORAGE_KEY = "pushesConfirm";
	/**
	 * Preference key holding a token that is sent as the Authorization header of push
	 * confirmations.
	 */
	private static final String PUSHES_CLIENT_TOKEN = "pushClientToken";

	/**
	 * Replaced by a new instance on each restart; the worker thread reads it on each loop pass.
	 */
	private volatile Mutable<Boolean> active = new Mutable<Boolean>(true);
	private final Object activeLocker = new Object();
	/**
	 * Guards the read-modify-write of the stored comma-separated push id list between
	 * launchFromPush and the confirmation thread.
	 */
	private final Object pushesLocker = new Object();
	private volatile PersistantCookieStore cookieStore;
	private volatile Mutable<Boolean> alive = new Mutable<Boolean>(true);
	/**
	 * Each worker thread keeps the alive flag that existed when it started, so a restart can stop
	 * the old thread by clearing its flag while the new one runs with a fresh flag.
	 */
	private final ThreadLocal<Mutable<Boolean>> aliveTl = new ThreadLocal<Mutable<Boolean>>();
	private volatile long lastCookieExpireRestart = 0;
	/**
	 * Copy-on-write, so binder threads can add or remove listeners while the worker iterates to
	 * notify them.
	 */
	private List<FzServiceListener> listeners = new CopyOnWriteArrayList<FzServiceListener>();
	private final Logger logger = Logger.getLogger("FzService");

	private final BroadcastReceiver mNetworkAvailableReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a connectivity change that leaves a usable network wakes a worker blocked on
			// networkLocker.
			if (intent.getAction().equals(NETWORK_STATE_CHANGE_ACTION) && isNetworkAvailable()) {
				synchronized (networkLocker) {
					networkLocker.notifyAll();
				}
			}
		}
	};
	private final Object networkLocker = new Object();
	/**
	 * Current login retry delay in milliseconds; starts at SLEEP_TIME_MIN and is reset after a
	 * successful login.
	 */
	private volatile long sleepTime;
	private volatile State state = State.NOT_STARTED;
	private volatile Settings settings;
	private volatile boolean receiversRegistered;
	
	private JSONObject testConfig = new JSONObject();
	private static final String TESTIC_KEY_COOKIE = "cookie";
	private static final String TESTIC_KEY_HOST = "host";
	private static final String ICTEST_FILENAME = "ictest";
	private static final String NETWORK_STATE_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	
	enum State {
		AUTHORIZED, NOT_AUTHORIZED, NOT_STARTED
	}
	private volatile Thread thread;

	/**
	 * Returns null when either name or value is absent, so callers skip the entry instead of
	 * failing.
	 */
	private static Cookie parseCookie(JSONObject jsCookie) throws JSONException {
		if (jsCookie.has("name") && jsCookie.has("value")) {
			return new BasicClientCookie(jsCookie.getString("name"),
					jsCookie.getString("value"));
		} else {
			return null;
		}
	}

	@Deprecated
	public void createSession() {
	}

	/**
	 * Stops the worker only if it was started, then unregisters the connectivity receiver once,
	 * guarded by the flag so a second call does not unregister again.
	 */
	public void destroy() {
		if (state != State.NOT_STARTED) {
			alive.set(false);
			thread.interrupt();
			state = State.NOT_STARTED;
			logger.log(Level.INFO, "Service finished");
		}
		
		if (receiversRegistered) {
			unregisterReceiver(mNetworkAvailableReceiver);
			receiversRegistered = false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	    Context context = getBaseContext();
	    // The same persistent store is shared with HttpManager, so cookies set by HTTP calls are
	    // visible to getCookies and the expiry check.
	    cookieStore = new PersistantCookieStore(context);

		HttpManager.getInstance().setCookieStore(cookieStore);
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(NETWORK_STATE_CHANGE_ACTION);
		registerReceiver(mNetworkAvailableReceiver, intentToReceiveFilter);
		receiversRegistered = true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroy();
	}
	
	/**
	 * Opens the client app's launch activity, records the push id from the "_PK" extra for
	 * confirmation, starts sending confirmations, then stops this service.
	 */
	private void launchFromPush(Intent intent) {
        // Gather intent to launch client Android application
		final Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		// Add flags if needed
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Launch application
        startActivity(launchIntent);
        
        // Save pk push param
        if (intent.hasExtra("_PK")) {
        	final String launchId = intent.getStringExtra("_PK");
        	synchronized (pushesLocker) {
        		String idsString = IoHelper.getProperty(this, PUSHES_TO_CONFIRM_STORAGE_KEY, "");
        		// Ids are stored joined by ", ", e.g. stored "a1" plus new "b2" becomes "a1, b2".
        		if (!idsString.equals("")) idsString += ", ";
        	
        		idsString += launchId;
        		IoHelper.setProperty(this, PUSHES_TO_CONFIRM_STORAGE_KEY, idsString);
        	}

        	// Send confirmation
        	sendPushConfirmations();
        }
        
        // Terminate FZ service
		stopSelf();
	}
	
	/**
	 * Sends a GET for each stored push id on a new thread and keeps only the ids whose
	 * confirmation did not succeed.
	 */
	private void sendPushConfirmations() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Extract ids to confirm from preferences. Note that ids are saved as string with delimeter ', '
				final String[] ids = IoHelper.getProperty(
						FzService.this, PUSHES_TO_CONFIRM_STORAGE_KEY, "").split(", ");
				// An empty stored value splits into a single empty id, which the loop skips.
				final ArrayList<String> idsArray = new ArrayList<String>(Arrays.asList(ids));
				final ArrayList<String> confirmed = new ArrayList<String>();
				
				// Get http access
				final HttpManager httpManager = HttpManager.getInstance();
				final HttpRequestConfig httpConfig = new HttpRequestConfig();
				// Add client token
				String pushClientToken = IoHelper.getProperty2(FzService.this, PUSHES_CLIENT_TOKEN, null);
				if (pushClientToken != null && pushClientToken.length() > 0) {					
					httpConfig.addHeader(new HttpRequestHeader("Authorization", 
							"token="+pushClientToken));
				}
				
				
				for (int i = 0; i < idsArray.size(); ++i) {
					final String pushId = idsArray.get(i);			
					
					if ("".equals(pushId)) continue;
					final String uri = Constants.GCM_CLICK_CALLBACK_URI.toString() + pushId;
					
					try {
						final HttpResponseData data = httpManager.executeHttpGet(uri, null, httpConfig);
						
						// A 200, 404 or 400 reply counts as finished; any other code or an IO
						// error keeps the id for the next attempt.
						if (data.returnCode == 200 || data.returnCode == 404 || data.returnCode == 400) {
							// Confirmation is ok - remove from confirmation list
							confirmed.add(pushId);
							// Removing the current element shifts the next one into index i, so i
							// is stepped back to avoid skipping it.
							idsArray.remove(i);
							i--;
						}
					} catch (IOException e) {
						logger.log(Level.INFO, MessageFormat.format("Open push confirmation io error {0} for push id {1}", e.getMessage(), pushId));
					}
					
				}
				
				synchronized (pushesLocker) {
					// Ids saved by a push launch meanwhile stay: only the confirmed ones are removed
					idsArray.clear();
					// Rereads the stored list under the lock, so ids appended by launchFromPush
					// during the network calls are kept.
					idsArray.addAll(Arrays.asList(IoHelper.getProperty(
							FzService.this, PUSHES_TO_CONFIRM_STORAGE_KEY, "").split(", ")));
					idsArray.removeAll(confirmed);
					// A list's toString is "[a, b]"; dropping the brackets restores the ", "
					// format, and an empty list becomes "".
					String out = idsArray.toString();
					out = out.substring(1, out.length() - 1);
					IoHelper.setProperty(FzService.this, PUSHES_TO_CONFIRM_STORAGE_KEY, out);
				}
			}
		}).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // Push-launch intents take the first branch and never start the worker; any other start
        // command, including a null intent, loads settings and starts or restarts the worker when
        // a host is known.
        int result = super.onStartCommand(intent, flags, startId);
            
			// Check for notification/intent incoming request
			if (intent != null && intent.getAction() != null 
					&& "com.elravo.fzmobile.c2dm.intent.LAUNCH".equals(intent.getAction())) {
				launchFromPush(intent);
			} else {
				sendPushConfirmations();
				
				// With the test file present, web cookies are cleared, the test host and cookies
				// are loaded, logging is redirected and the server-side push registration flag is
				// cleared before settings load.
				if (isTestFileExist()) {
					CookieSyncManager.createInstance(getBaseContext());
					CookieManager.getInstance().removeAllCookie();
					loadTestConfig();
					loadTestCookies();
					setNewHandlersToLogger();
					GCMRegistrar.setRegisteredOnServer(getBaseContext(), false);
					logger.log(Level.SEVERE, "Warning! IC SDK works in debug mode.");
				}
				
				loadSettings(intent);
				
				// Check manifest when GCM is enabled
				if (settings.getGameValuesProvider().isGcmEnabled()) {
					try {
						// dynamically check manifest for current project
						GCMRegistrar.checkManifest(getApplicationContext());
					} catch (Exception e) {	
						logger.log(Level.SEVERE, "AndroidManifest not properly configured for GCM", e);
					}
				}
				
				// Restarts begin with the shortest login retry delay.
				sleepTime = SLEEP_TIME_MIN;
				// Check for host is right set
				if (getHost() != null){
					// Check for service state the same as not started
					if (state == State.NOT_STARTED) {
						startImpl();
					} else {
						restartService();
					}
				}
			}
		
			return result;
	}

	/**
	 * Do not use directly, launch by {@link Thread#start()} instead
	 */
	@Override
	public void run() {
		// Must happen before the loop: the condition reads this thread's own flag, not the field,
		// which a restart replaces.
		aliveTl.set(alive);
		sleepTime = SLEEP_TIME_MIN;
		FzUDID_manager.sync(this, getHost());
		registerForGCM();
		while (aliveTl.get().get()) {
			if (active.get()) {					
				if (isNetworkAvailable()) {
					try {
						// NOT_STARTED has no case, so a worker in that state only sleeps and loops
						// until it is stopped.
						switch (state) {
						case AUTHORIZED:
							checkCookiesExpiration();
							checkAndSendPendingPushTokens();
							break;
						case NOT_AUTHORIZED:
							authorize();
							break;
						}
					} catch (RuntimeException e) {
						logger.log(Level.SEVERE, "Unexpected exception at Core.run", e);
					}
					// Fixed pause between passes; authorize adds its own back-off sleep on
					// failure.
					SystemHelper.sleep(4000);
				} else {
					// Error code 5 is sent while no network is available; the wait below lasts at
					// most a minute or until the receiver signals connectivity.
					sendErrorToListeners(5);
					logger.log(Level.WARNING, "Network is anawailable");
					synchronized (networkLocker) {
						try {
							networkLocker.wait(60 * 1000);
						} catch (InterruptedException e) {
							// skip
						}
					}
				}
			} else {
				logger.log(Level.INFO, "Service thread paused");
				synchronized (activeLocker) {
					try {
						// Waits without a timeout; only onResume's notifyAll or an interrupt from
						// destroy or restart ends it.
						activeLocker.wait();
					} catch (InterruptedException e) {
						// skip
					}
				}
				logger.log(Level.INFO, "Service thread resumed");
			}
		}
		logger.log(Level.INFO, "Service thread stopped");
	}

	/**
	 * Checks the host, a stored "inGamePlayerId" and, when sharing is disabled, a device id other
	 * than "null", then logs in through LoginManager and tells listeners on success.
	 */
	private void authorize() {
		boolean needSleep = true;
		try {
			// check for host in settings
			if (getHost() == null || getHost().toString().length() == 0) {
				throw new LoginFailedException("Host not specified");
			}
			
			// Check for set in game support id
			if (IoHelper.getProperty(
					getBaseContext(), "inGamePlayerId", "").length() == 0) {
				logger.log(Level.INFO,
						"Failed to authorize, because support id is not installed");
				// Returning here skips the back-off sleep, so a missing id is rechecked after the
				// loop's fixed pause.
				return;
			}
			
			// Check for ALC check out about udid in case udid backup is disabled			
			if (!FzUDID_manager.sharingEnabled
					&& SystemHelper.getUniqueDeviceId(getBaseContext())
							.equals("null")) {
				logger.log(Level.INFO,
						"Failed to authorize, because fzudid not supported and udid is null");
				return;
			}

			logger.log(Level.FINE, "Trying to log in");
			LoginManager loginManager = new LoginManager(getApplicationContext(), settings.getGameValuesProvider());
			loginManager.login(getHost());
			sleepTime = SLEEP_TIME_MIN;
			setState(State.AUTHORIZED);
			for (final FzServiceListener listener : listeners) {
				try {
					listener.onInit();
				} catch (RemoteException e) {
					logger.log(Level.SEVERE, "Unexpected exception", e);
				}
			}
			logger.log(Level.FINE, "Log in succeed");
			needSleep = false;
		} catch (final LoginFailedException e) {
			// Listener error codes: 2 login failure, 3 host unreachable, 1 connect timeout, 4
			// other IO error.
			sendErrorToListeners(2);
			logger.log(Level.WARNING, "Failed to authorize", e);
		} catch (final HttpHostConnectException e) {
			sendErrorToListeners(3);
			logger.log(Level.INFO, "Failed to authorize, because host is unavailable", e);
			sleepTime = SLEEP_TIME_MAX;
		} catch (final ConnectTimeoutException e) {
			sendErrorToListeners(1);
			logger.log(
							Level.INFO,
							"Failed to authorize due to connect timeout error",
							e);
			sleepTime = SLEEP_TIME_MAX;
		} catch (final IOException e) {
			sendErrorToListeners(4);
			logger.log(Level.INFO, "Failed to authorize due to IOError", e);
		}
		// Doubling back-off capped at the maximum, e.g. 1000, 2000, 4000 ms and so on up to 32000,
		// then 64000 is capped to 60000.
		if (needSleep) {
			SystemHelper.sleep(sleepTime);
			sleepTime *= 2;
			sleepTime = Math.min(sleepTime, SLEEP_TIME_MAX);
		}
	}

	private void checkAndSendPendingPushTokens() {
		Context context = getBaseContext();
		// Repeats on each authorized pass while the device has a GCM registration id that is not
		// marked as registered on the server.
		if (GCMRegistrar.isRegistered(context) && !GCMRegistrar.isRegisteredOnServer(context)) {
			String token = GCMRegistrar.getRegistrationId(context);
			IoHelper.setProperty(context, "push_token", token);
			
			for (final FzServiceListener listener : listeners) {
				try {
					listener.onPushTokenUpdated();
				} catch (RemoteException e) {
					logger.log(Level.SEVERE, "Unexpected exception", e);
				}
			}
		}
		
	}

	/**
	 * Drops expired cookies and, if any were removed, restarts the worker, spacing restarts at
	 * least MIN_COOKIE_RENEWAL_TIME apart: a restart 20 s after the last one first sleeps 40 s.
	 */
	private void checkCookiesExpiration() {
		if (haveCookiesExpired()) {
			final long currentTime = System.currentTimeMillis();
			final long timePassed = currentTime - lastCookieExpireRestart;
			if (timePassed < MIN_COOKIE_RENEWAL_TIME) {
				try {
					Thread.sleep(MIN_COOKIE_RENEWAL_TIME - timePassed);
				} catch (final InterruptedException e) {
					// An interrupt from destroy or a restart clears this thread's flag, so it
					// returns instead of starting another worker.
					if (!aliveTl.get().get()) {
						return;
					}
				}
			}
			lastCookieExpireRestart = currentTime;
			restartService();
		}
	}

	/**
	 * A host from the test file takes precedence over the one in settings; null when neither is
	 * set.
	 */
	private URI getHost() {
		URI host = getTestHost();
		if (host == null && settings != null) {
			host = settings.getHost();
		}
		return host;
	}

	private URI getTestHost() {
		URI uri = null;
		try {
			if (testConfig.has(TESTIC_KEY_HOST)) {
				String hostString = testConfig.getString(TESTIC_KEY_HOST);
				if (!hostString.equals("")) {
					uri = new URI(hostString);
				}
			}
		} catch (JSONException e) {
			
		} catch (URISyntaxException e) {
			logger.log(Level.WARNING, "Wrong syntax of host in testic file");
		}
		return uri;
	}

	private boolean haveCookiesExpired() {
		return cookieStore.clearExpired(new Date());
	}
	

	/**
	 * Assumes the network is available if the permission check throws, so the loop keeps trying
	 * instead of waiting.
	 */
	private boolean isNetworkAvailable() {
		boolean available = true;
		try {
			final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = null;
			if (connectivityManager != null) {
				activeNetworkInfo = connectivityManager
						.getActiveNetworkInfo();
			}
			available = activeNetworkInfo != null
					&& activeNetworkInfo.isConnected()
					&& activeNetworkInfo.isAvailable();
		} catch (SecurityException e) {
			logger.log(
							Level.WARNING,
					"Need to be permission ACCESS_NETWORK_STATE added in Manifest");
		}
		return available;
	}
	
	/**
	 * Looks for a file named "ictest" in the app's external files directory when storage is
	 * mounted, otherwise in the system data directory.
	 */
	private boolean isTestFileExist() {
		boolean testFileExists = false;

		// we need check external storage as main :)
		File folder = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			folder = getExternalFilesDir(null);
		} else { // check data directory
			folder = Environment.getDataDirectory();
		}
		if (folder != null && folder.isDirectory()) {
			File[] allFiles = folder.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return (filename.equals(ICTEST_FILENAME));
				}
			});
			if (allFiles != null && allFiles.length > 0) {
				testFileExists = true;
			}
		}
		return testFileExists;
	}

	/**
	 * Settings passed in the intent win and are saved, with the provider wrapped in SafeProvider,
	 * so a later start without them can load the saved copy.
	 */
	private void loadSettings(Intent intent) {
		Settings iSettings = null;
		if (intent != null) {
			iSettings = (Settings) intent.getSerializableExtra("KEY_SETTINGS");
		}
		if (iSettings == null) {
			try {
				settings = (Settings)IoHelper.loadObject(getApplicationContext(), SERVICE_SETTINGS);
			} catch (FileNotFoundException e) {
				logger.log(Level.SEVERE, "Could not find service setting "
								+ "when the file should exist", e);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Unexpected exception while loading service settings", e);
			}
		} else {
			SafeProvider safeProvider = new SafeProvider(iSettings.getGameValuesProvider());
			Settings safeSettings = new Settings(safeProvider);
			IoHelper.saveObject(getApplicationContext(), SERVICE_SETTINGS, safeSettings);
			settings = iSettings;
			logger.log(Level.FINE, "settings for intent " + safeProvider);
		}
	}

	/**
	 * Any read or parse failure leaves testConfig empty, so no test host or cookies apply.
	 */
	private void loadTestConfig() {
		File folder = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			folder = getExternalFilesDir(null);
		} else { // check data directory
			folder = Environment.getDataDirectory();
		}
		File[] allFiles = null;
		if (folder != null && folder.isDirectory()) {
			allFiles = folder.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return (filename.equals(ICTEST_FILENAME));
				}
			});
			if (allFiles != null && allFiles.length > 0) {
				File testic = allFiles[0];
				try {
					String content = FileUtils.readFileToString(testic);
					testConfig = new JSONObject(content);
					return;
				} catch (IOException e) {
					logger.log(Level.SEVERE, "IoError occured while loading test file");
				} catch (JSONException e) {
					logger.log(Level.SEVERE, "Could not parse test file");
				}
			} 
		}
		testConfig = new JSONObject();		
	}
	
	private void loadTestCookies() {
		// The cookie entry may be a single object or an array; a non-object array element throws
		// and stops the remaining entries.
		if (testConfig.has(TESTIC_KEY_COOKIE)) {
			try {
				Object collection = testConfig.get(TESTIC_KEY_COOKIE);
				if (collection instanceof JSONArray){
					JSONArray cookies = (JSONArray) collection;
					if (cookies.length() > 0) {
						for (int i = 0; i < cookies.length(); i++) {
							Cookie c = parseCookie(cookies.getJSONObject(i));
							if (c != null) {
								cookieStore.addCookie(c);
							}
						}
					}
				} else if (collection instanceof JSONObject) {
					Cookie c = parseCookie((JSONObject)collection);
					if (c != null) {
						cookieStore.addCookie(c);
					}
				} 
			} catch (JSONException e) {
				logger.log(Level.SEVERE, "Could not parse test cookie", e);
			}
		}
	}
	
	/**
	 * A custom sender id is stored as given; otherwise, if GCM is enabled, the fixed fallback
	 * value is stored and used for registration.
	 */
	private void registerForGCM() {
		String senderID = settings.getGameValuesProvider().getCustomGcmSenderID();
		Context context = getBaseContext();
		
		if ((senderID != null) && (!senderID.equals(""))) {
			IoHelper.setProperty(context, "gcm_sender_id", senderID);
		} else if (settings.getGameValuesProvider().isGcmEnabled()) { // Set fallback sender id if GCM is enabled
			senderID = "YOUR_GCM_SENDER_ID";
			IoHelper.setProperty(context, "gcm_sender_id", senderID);
		}		
		 
		if (settings.getGameValuesProvider().isGcmEnabled()) {
			// Registers only when no registration exists and the device check passes.
			if (!GCMRegistrar.isRegistered(context)) {
				try {
					GCMRegistrar.checkDevice(context);
				} catch (UnsupportedOperationException  e) { 
					logger.log(Level.SEVERE, "This device don't support GCM. Register request wasn't be sended.");
					return;
				}
				GCMRegistrar.register(context, senderID);
			} 
		}
	}

	/**
	 * Clearing the old flag and interrupting makes the previous worker leave its loop; fresh flags
	 * are then created so the new worker is unaffected by the old one.
	 */
	private void restartService() {
		alive.set(false);
		thread.interrupt();
		alive = new Mutable<Boolean>(true);
		active = new Mutable<Boolean>(true);
		startImpl();
	}

	private void sendErrorToListeners(int errorCode) {
		for (final FzServiceListener listener : listeners) {
			try {
				listener.onError(errorCode);
			} catch (RemoteException e) {
				logger.log(Level.SEVERE, "Unexpected exception on send error code", e);
			}
		}
	}

	/**
	 * Removes every root logger handler except one whose toString is "JSLOGGER", then adds a
	 * handler at level ALL that also writes to file when the test config sets "log_enabled".
	 */
	private void setNewHandlersToLogger() {
		final Logger log = Logger.getLogger("");
		for (Handler h : log.getHandlers()) {
			if (!h.toString().equals("JSLOGGER")){
				log.removeHandler(h);
			}
		}
		log.setLevel(Level.ALL);
		
		boolean useFileLog = false;
		try {
			useFileLog = (testConfig.has("log_enabled") && 
					testConfig.getBoolean("log_enabled"));
		} catch (JSONException e) {}
		
		FixedAndroidHandler h = new FixedAndroidHandler(useFileLog);
		h.setLevel(Level.ALL);
		log.addHandler(h);
	}

	private void setState(State state) {
		this.state = state;
	}

	/**
	 * Sets NOT_AUTHORIZED before starting the thread, so the worker's first pass tries to log in.
	 */
	private void startImpl() {
		state = State.NOT_AUTHORIZED;
		alive.set(true);
		active.set(true);
		
		thread = new Thread(this);
		thread.start();
		logger.log(Level.INFO, "Service started");
	}
}

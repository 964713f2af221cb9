/*
 * Drives the main web view that shows the remote page, and tracks one load at a time through the
 * `cancelled`, `errorOccured` and `pageLoadFinishProcessed` flags. `showFunzai` or `retry` reset
 * these flags and load `currentUri`. `onPageFinished`, `onErrorOccured` and the page's
 * "main_view_ready" message then decide whether to reveal the view, show an error page or close.
 * `cancelLoading` can run at any time; the pending cancel is acted on when a later page-finish or
 * ready event arrives. Commands from the page go through `command`, which adds Facebook login with
 * the result passed back as a script call.
 */
package com.elravo.fzmobile.fzview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.LocalizedStrings;
import com.elravo.fzmobile.facebook.FacebookCallback;
import com.elravo.fzmobile.facebook.FacebookProvider;
import com.elravo.fzmobile.facebook.FacebookProvider3;
import com.elravo.fzmobile.fzview.observer.PrivateEventsObserver;
import com.elravo.fzmobile.service.FzService;
import com.elravo.fzmobile.service.FzServiceInterface;
import com.elravo.fzmobile.webview.JSWebView;
import com.elravo.fzmobile.webview.JSWebViewListener;

import java.net.URI;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/* package */class MainFzViewController extends BaseFzViewController implements JSWebViewListener, PrivateEventsObserver {

	private final Logger logger = Logger.getLogger("MainFzViewController");
	static enum CancelledState {
		NOT_CANCELLED, CANCELLED_FZ_NOT_HIDDEN, CANCELLED_FZ_HIDDEN
	}

	/**
	 * Written from the bridge and UI threads, hence volatile; NOT_CANCELLED means a load may
	 * proceed, CANCELLED_FZ_NOT_HIDDEN means a cancel still has to close the view,
	 * CANCELLED_FZ_HIDDEN means that close has been done.
	 */
	private volatile CancelledState cancelled;
	private volatile boolean pageLoadFinishProcessed;
	/**
	 * Kept so onPageFinished and onErrorOccured can match callbacks by host, and so retry can
	 * reload the same address.
	 */
	private volatile URI currentUri;

	private FacebookProvider facebook = new FacebookProvider3();
	private volatile boolean errorOccured = false;

	public MainFzViewController(FzView fzView) {
		super(fzView);
		// Registers with the view's controller so private events reach this object.
		fzView.getController().addObserver(this);
	}

	public void showFunzai(Constants.Location location, String comeFrom) {
		// Resets all per-load state before a new load, so flags from an earlier load or cancel
		// cannot affect this one.
		errorOccured = false;
		this.cancelled = CancelledState.NOT_CANCELLED;
		pageLoadFinishProcessed = false;

		final JSWebView webViewMain = getWebView();
		resumeWebView();
		try {
			URI uri = getMainViewUri(location, comeFrom);
			currentUri = uri;
			webViewMain.loadUrlWithAjax(uri);
		} catch(Exception e) {
			// Any failure to build or load the address closes the loading indicator and tells
			// observers the view is hidden.
			logger.log(Level.WARNING, "Error occured on showFunzai", e);

			getFzView().getControllerLoading().hide();
			getFzView().getObservable().onHide();
		}
	}

	public void hideFunzai() {
		final JSWebView webViewMain = getWebView();
		// Loading about:blank here is ignored by onPageFinished.
		webViewMain.loadUrl("about:blank");
		webViewMain.setVisibility(View.INVISIBLE);
		webViewMain.requestLayout();

		getFzView().getControllerMain().pauseWebView();
	}

	public void waitingFunzai() {
		// hiding of loading is done once the page has finished
		errorOccured = false;
		this.cancelled = CancelledState.NOT_CANCELLED;
	}

	@Override
	public void onJsMessage(String sender, String message) {
		// Only messages whose sender is this class's fully qualified name are handled.
		if(sender.equals(getClass().getName())) {
			if(message.equals("main_view_ready")) {
				onPageFinishedImpl();
			}
		}
	}

	void cancelLoading() {
		// Only records the cancel; onCancel runs later, from onPageFinished or onPageFinishedImpl.
		cancelled = CancelledState.CANCELLED_FZ_NOT_HIDDEN;

		getFzView().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getWebView().stopLoading();
			}
		});
	}

	@Override
	protected void executeJs(final String scriptBody) {
		// send request to ui thread
		getFzView().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String url = getFzView().getWebViewMain().getUrl();
				// Scripts are dropped while the main view has no address loaded.
				if(url != null && !url.equals("")) {
					MainFzViewController.super.executeJs(scriptBody);
				}
			}
		});
	}

	@Override
	protected void command(String method, final JSONArray params) {
		// The base class handles the command first; fbconnect is an extra case on top of that.
		super.command(method, params);
		if(method.equals(FBCONNECT)) {
			connectWithFacebook(params);
		}
	}

	public static final String FBCONNECT = "fbconnect";
	private void connectWithFacebook(final JSONArray params) {
		getFzView().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// params[0] is the page's callback function name and params[1] is an array of
					// permission strings; a malformed array is only logged and the callback is
					// never called.
					final String callback = params.getString(0);
					JSONArray permissionsJson = params.getJSONArray(1);

					ArrayList<String> allPermissions = new ArrayList<String>();
					for(int i = 0; i < permissionsJson.length(); i++) {
						allPermissions.add(permissionsJson.getString(i));
					}

					facebook.authorize((Activity)getContext(), allPermissions, new FacebookCallback() {
						@Override
						public void onSuccess() {
							String token = facebook.getAccessToken();
							// Calls the page callback with the token, e.g. callback "onFb" with
							// token "abc" gives ;onFb("abc");
							String js = ";" + callback + "(\""+token+"\");";
							executeJs(js);
						}

						@Override
						public void onError() {
							String js = ";" + callback + "(null);";
							executeJs(js);
						}
					});
				} catch(JSONException e) {
					logger.log(Level.SEVERE, "Unexpected json error", e);
				}
			}
		});
	}

	void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Must be forwarded from the hosting activity so the authorize call can complete and fire
		// its callback.
		facebook.onActivityResult((Activity)getContext(), requestCode, resultCode, data);
	}

	@Override
	public void onPageStarted(JSWebView webView, String url, Bitmap favicon) {
	}

	@Override
	public void onPageFinished(JSWebView webView, String url) {
		// the blank page needs no handling
		if("about:blank".equals(url)) {

		} else if("file:///android_asset/".equals(url)) {
			if(cancelled == CancelledState.CANCELLED_FZ_NOT_HIDDEN) {
				onCancel();
			}
			getFzView().getControllerLoading().hide();
		} else if(!errorOccured && currentUri != null && url.contains(currentUri.getHost()) && !pageLoadFinishProcessed) {
			pageLoadFinishProcessed = true;

			if(cancelled == CancelledState.CANCELLED_FZ_NOT_HIDDEN) {
				onCancel();
			}
		}
	}

	private void onPageFinishedImpl() {
		// Reveals the view only when no cancel is pending; otherwise closes it. The loading
		// indicator is hidden either way.
		if(cancelled == CancelledState.NOT_CANCELLED) {
			getFzView().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getWebView().setVisibility(View.VISIBLE);
					getWebView().requestLayout();
					getWebView().requestFocus(View.FOCUS_DOWN);
				}
			});
		} else {
			onCancel();
		}
		getFzView().getControllerLoading().hide();
	}

	private void onCancel() {
		// Marks the cancel as handled before closing.
		cancelled = CancelledState.CANCELLED_FZ_HIDDEN;
		closeFunzay();
	}

	@Override
	public void onErrorOccured(JSWebView webView, String url, int errorCode) {
		// Ignores errors from other hosts and errors that arrive after a cancel.
		if (url.contains(currentUri.getHost()) && cancelled == CancelledState.NOT_CANCELLED) {
			if(errorCode == 401) {
				retry();
			}

			errorOccured = true;
			// errorCode 2 selects string 1; any other code, such as 401, selects string 2.
			int errorId = errorCode != 2 ? 2 : 1;
			showErrorPage(LocalizedStrings.get(errorId));
		}
	}

	@Override
	public boolean onBackPressed() {
		// While the view is shown, back goes to the page's own history and the event is consumed.
		if(getWebView().getVisibility() == View.VISIBLE) {
			getWebView().executeJs("HistoryBack()");
			return true;
		} else {
			return false;
		}
	}

	@JavascriptInterface
	@Override
	public void retry() {
		FzServiceInterface fzService = getFzView().getFzService();
		boolean hasParams = true;
		try {
			// A RemoteException, or a missing service, leaves hasParams true and takes the
			// restart-service branch.
			if(fzService != null && fzService.isLoggedIn()) {
				hasParams = false;
			}
		} catch(RemoteException e) {}

		if(!hasParams) {
			// activation ok
			// simple reload
			logger.log(Level.FINE, "retry only reload");

			// webView must be read from UI thread
			getFzView().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					errorOccured = false;
					pageLoadFinishProcessed = false;
					JSWebView webViewMain = getWebView();
					// the webview may have been paused, so resume it before reloading
					resumeWebView();
					webViewMain.loadUrlWithAjax(currentUri);
					webViewMain.setVisibility(View.INVISIBLE);
				}
			});
			// Shown right away on the calling thread, while the reload itself is queued to the UI
			// thread.
			getFzView().getControllerLoading().show();
		} else {
			// start service
			logger.log(Level.FINE, "retry with restart service");

			Context context = getFzView().getContext();
			Intent intent = new Intent(context, FzService.class);
			// Restarts the background service and hides the main view until it is shown again.
			context.startService(intent);

			getFzView().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getFzView().getControllerMain().hideFunzai();
				}
			});
			getFzView().getControllerLoading().show();
		}
	}

	@Override
	protected JSWebView getWebView() {
		return getFzView().getWebViewMain();
	}

}

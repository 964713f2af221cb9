/*
 * Game activity built on lgengineActivity. It loads the native game library when the class loads,
 * keeps the last created instance in a static field, and drives the third-party integrations
 * through its lifecycle. onCreate starts Facebook, Chartboost, MobileAppTracker and GiCenter after
 * the engine's own setup, then lays GiCenter's view over the content. The other callbacks forward
 * resume, pause, activity results and destruction to those integrations.
 */
package com.elravo.warpstormandroid;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.elravo.lgengine.lgengineActivity;
import com.elravo.warpstormandroid.integrations.GiCenter;
import com.elravo.warpstormandroid.integrations.MyChartboost;
import com.elravo.warpstormandroid.integrations.MyMobileAppTracker;

/**
 * The game's activity: the engine with Facebook, Chartboost, MobileAppTracker and the calendar
 * view shown over the engine's view.
 */
public class warpstorm extends lgengineActivity {

	/**
	 * Set in onCreate and never cleared, so getActivity returns null before the first onCreate.
	 */
	private static warpstorm activity = null;

	static {
		// Resolves "game" to libgame.so when the class loads; a missing library throws
		// UnsatisfiedLinkError.
		System.loadLibrary("game");
	}

	public static warpstorm getActivity() {
		return activity;
	}

	public String getApkVersionString() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(GiCenter.TAG, "no package info", e);
			// Callers get null when versionName can't be read.
			return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		initFacebookHelper(savedInstanceState);
		MyChartboost.init(this);
		MyMobileAppTracker.init(this);
		GiCenter.init(this);
		// GiCenter.init must come before this line, because the view is read from GiCenter.
		addContentView(GiCenter.getFzView(), GiCenter.getFzView().getLayoutParams());
	}

	@Override
	protected void onStart() {
		super.onStart();
		MyChartboost.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyMobileAppTracker.onResume();
		GiCenter.getFzView().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GiCenter.getFzView().onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GiCenter.getFzView().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Stops the service before the engine's own teardown.
		GiCenter.stopService(this);
		super.onDestroy();
	}
}

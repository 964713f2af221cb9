package com.elravo.fzmobile.service;

import com.elravo.fzmobile.service.FzServiceListener;

/** What FzService offers to the clients that bind it. */
interface FzServiceInterface {
	void addListener(FzServiceListener cb);
	List<String> getCookies();
	String getHost();
	boolean isAlive();
	boolean isLoggedIn();
	boolean isPaused();
	void onPause();
	void onResume();
	void removeListener(FzServiceListener cb);
	void resetCookies();
}

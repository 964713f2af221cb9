package com.elravo.fzmobile.service;

/** Calls from FzService to its bound clients. */
interface FzServiceListener {
	void onError(int errorCode);
	void onInit();
	void onPushTokenUpdated();
}

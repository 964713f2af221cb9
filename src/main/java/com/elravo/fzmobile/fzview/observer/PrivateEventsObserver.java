package com.elravo.fzmobile.fzview.observer;

/**
 * Receives the messages the pages send through FzClient, with the class name of the controller
 * whose page sent them.
 */
public interface PrivateEventsObserver {

	void onJsMessage(String nativeId, String message);
}

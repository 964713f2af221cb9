/*
 * Receives Funzay view callbacks and forwards only user rewards, to native code through a JNI
 * method; every other callback does nothing, and getPlayerInfo returns null.
 */
package com.elravo.warpstormandroid.integrations;

import com.elravo.fzmobile.common.PlayerInfo;
import com.elravo.fzmobile.fzview.observer.FzObserver;

public class FunzayObserver implements FzObserver {

	/**
	 * Implemented in the native game library, which must be loaded before a reward arrives or the
	 * call fails to link.
	 */
	public static native void onNativeUserReward(String currency, int amount);
	 
	@Override
	public void onUserReward(String currency, int amount) {
		onNativeUserReward(currency, amount);
	}

	@Override
	public void onUserData(String userData) {
		
	}

	@Override
	public void onEventsCountChange(int count) {
		
	}

	@Override
	public PlayerInfo getPlayerInfo() {
		return null;
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onShow() {
	}

        @Override
        public void onOfferShow() {
        }

        @Override
        public void onOfferHide() {
        }
}

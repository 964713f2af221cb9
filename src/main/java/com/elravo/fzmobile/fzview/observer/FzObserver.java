package com.elravo.fzmobile.fzview.observer;

import com.elravo.fzmobile.common.PlayerInfo;

/**
 * What the game is told about the calendar view.
 */
public interface FzObserver {

	void onUserReward(String currency, int amount);

	void onUserData(String userData);

	void onEventsCountChange(int count);

	PlayerInfo getPlayerInfo();

	void onHide();

	void onShow();

	void onOfferShow();

	void onOfferHide();
}

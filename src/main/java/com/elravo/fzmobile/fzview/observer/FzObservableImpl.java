/*
 * Fans each view event out to every registered `FzObserver`, in the order that `BaseObservable`
 * returns them. All observer bookkeeping is delegated to that `BaseObservable`.
 */
package com.elravo.fzmobile.fzview.observer;

import com.elravo.fzmobile.common.PlayerInfo;

public class FzObservableImpl {

	private BaseObservable<FzObserver> observable = new BaseObservable<FzObserver>();

	public void addObserver(final FzObserver observer) {
		observable.addObserver(observer);
	}

	public PlayerInfo getPlayerInfo() {
		// Returns the first non-null `PlayerInfo`, or null when there are no observers or none of
		// them provides one.
		for (FzObserver obs : observable.getObservers()) {
            PlayerInfo pi = obs.getPlayerInfo();
            if (pi != null) return pi;
        }
        return null;
	}

	public void removeObserver(final FzObserver observer) {
		observable.removeObserver(observer);
	}

	public void onUserReward(String currency, int amount) {
		// The currency and amount are passed to every observer unchanged.
		for (FzObserver obs : observable.getObservers()) {
			obs.onUserReward(currency, amount);
		}
	}

	public void onShow() {
		for (FzObserver obs : observable.getObservers()) {
			obs.onShow();
		}
	}

	public void onHide() {
		for (FzObserver obs : observable.getObservers()) {
			obs.onHide();
		}
	}

	public void onOfferShow() {
		for (FzObserver obs : observable.getObservers()) {
			obs.onOfferShow();
		}
	}

	public void onOfferHide() {
		for (FzObserver obs : observable.getObservers()) {
			obs.onOfferHide();
		}
	}

	public void onEventsCountChange(int count) {
		for (FzObserver obs : observable.getObservers()) {
			obs.onEventsCountChange(count);
		}
	}

	public void onUserData(String data) {
		for (FzObserver obs : observable.getObservers()) {
			obs.onUserData(data);
		}
	}
}

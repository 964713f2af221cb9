package com.elravo.fzmobile.fzview.observer;

import com.elravo.fzmobile.common.Observable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps observers in a copy-on-write list, so they can be added, removed and iterated from any
 * thread.
 */
public class BaseObservable<T> implements Observable<T> {

	private final List<T> observers = new CopyOnWriteArrayList<T>();

	@Override
	public void addObserver(T observer) {
		observers.add(observer);
	}

	@Override
	public void removeObserver(T observer) {
		observers.remove(observer);
	}

	public List<T> getObservers() {
		return observers;
	}
}

package com.elravo.fzmobile.common;

/**
 * A changeable value that can be handed around, e.g. the service's alive and active flags.
 */
public class Mutable<T> {
	private volatile T value;

	public Mutable(T value) {
		this.value = value;
	}

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}

package com.elravo.fzmobile.exceptions;

/**
 * A value is asked for before the service got it, e.g. the FzUDID.
 */
public class FzNotReadyException extends Exception {
	private static final long serialVersionUID = 1L;
}

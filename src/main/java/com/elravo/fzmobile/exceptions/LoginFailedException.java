package com.elravo.fzmobile.exceptions;

/**
 * The server refused the login, or the service has nothing to log in with.
 */
public class LoginFailedException extends Exception {
	private static final long serialVersionUID = 1L;

	public LoginFailedException(String message) {
		super(message);
	}
}

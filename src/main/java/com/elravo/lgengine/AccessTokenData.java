package com.elravo.lgengine;

public class AccessTokenData {
	/**
	 * Facebook access token
	 */
	public String accessToken;
	/**
	 * Access token expiration date in ms since Epoch
	 */
	public long expirationDate;
}

package com.elravo.fzmobile.service;

import java.io.Serializable;
import java.net.URI;

/**
 * The game's values the service needs. Passed to FzService inside Settings, hence Serializable.
 */
public abstract class GameValuesProviderBase implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract String getConsumerKey();

	public abstract String getConsumerSecret();

	public abstract String getGameVersion();

	public abstract String getPlayerLevel();

	public abstract boolean isGcmEnabled();

	/** null or "" when the default sender id is used. */
	public abstract String getCustomGcmSenderID();

	public abstract URI getHost();
}
